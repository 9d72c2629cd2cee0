/*
 * Wraps a SauvegardeJson instance as a (JsonObjet) -> Personne function value backed by its
 * versPersonne method.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.Personne

internal class LirePersonne(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versPersonne", "versPersonne(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/Personne;", 0), (JsonObjet) -> Personne {
    /**
     * The receiver cast fails with an exception when the bound instance is not a SauvegardeJson.
     */
    override fun invoke(p0: JsonObjet): Personne = (receiver as SauvegardeJson).versPersonne(p0)
}

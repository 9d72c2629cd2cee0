/*
 * Adapts one SauvegardeJson instance into a (JsonObjet) -> Objectif function backed by its
 * versObjectif method.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.Objectif

internal class LireObjectif(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versObjectif", "versObjectif(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/Objectif;", 0), (JsonObjet) -> Objectif {
    /**
     * If the bound instance is not a SauvegardeJson, the cast throws on the first call.
     */
    override fun invoke(p0: JsonObjet): Objectif = (receiver as SauvegardeJson).versObjectif(p0)
}

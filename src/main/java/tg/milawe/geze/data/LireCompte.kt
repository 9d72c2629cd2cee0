/*
 * Binds a SauvegardeJson instance to a (JsonObjet) -> Compte function that calls its versCompte
 * method.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.JsonObjet

internal class LireCompte(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versCompte", "versCompte(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/Compte;", 0), (JsonObjet) -> Compte {
    /**
     * Each call casts the stored receiver and passes the object straight through.
     */
    override fun invoke(p0: JsonObjet): Compte = (receiver as SauvegardeJson).versCompte(p0)
}

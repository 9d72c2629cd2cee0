/*
 * Exposes the versOperateur method of one SauvegardeJson instance as a (JsonObjet) -> Operateur
 * function value.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.Operateur

internal class LireOperateur(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versOperateur", "versOperateur(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/Operateur;", 0), (JsonObjet) -> Operateur {
    /**
     * The bound receiver is cast on each call; the result comes back unchanged from versOperateur.
     */
    override fun invoke(p0: JsonObjet): Operateur = (receiver as SauvegardeJson).versOperateur(p0)
}

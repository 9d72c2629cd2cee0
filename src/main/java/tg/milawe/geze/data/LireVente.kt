/*
 * Exposes one SauvegardeJson instance's versVente method as a (JsonObjet) -> Vente function value.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.Vente

internal class LireVente(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versVente", "versVente(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/Vente;", 0), (JsonObjet) -> Vente {
    /**
     * The cast throws when the constructor was given something other than a SauvegardeJson.
     */
    override fun invoke(p0: JsonObjet): Vente = (receiver as SauvegardeJson).versVente(p0)
}

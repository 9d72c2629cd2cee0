/*
 * Wraps a SauvegardeJson instance as a (JsonObjet) -> LigneVente function whose calls go to its
 * versLigneVente method.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.LigneVente

internal class LireLigneVente(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versLigneVente", "versLigneVente(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/LigneVente;", 0), (JsonObjet) -> LigneVente {
    /**
     * Each call casts the bound receiver, then delegates the conversion unchanged.
     */
    override fun invoke(p0: JsonObjet): LigneVente = (receiver as SauvegardeJson).versLigneVente(p0)
}

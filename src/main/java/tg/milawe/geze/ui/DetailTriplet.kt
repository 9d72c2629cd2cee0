package tg.milawe.geze.ui

import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Vente

/**
 * Regroupe l'affichage, les ventes et leurs lignes en un triplet pour le détail.
 */
class DetailTriplet() {
    /**
     * Returns its three arguments unchanged, in the same order, so the result reads as (affichage,
     * ventes, lignes).
     */
    suspend operator fun invoke(
        affichage: GezeViewModel.Affichage,
        ventes: List<Vente>,
        lignes: List<LigneVente>,
    ): Triple<GezeViewModel.Affichage, List<Vente>, List<LigneVente>> = Triple(affichage, ventes, lignes)
}

package tg.milawe.geze.ui

import tg.milawe.geze.domain.LigneVente

/**
 * Une vente, prête pour l'affichage. [prefixe] peut être null.
 */
data class ResumeVente(
    val venteId: String,
    val numero: Int,
    val prefixe: String?,
    val lignes: List<LigneVente>,
    val remise: Long,
)

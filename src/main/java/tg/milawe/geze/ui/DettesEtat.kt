package tg.milawe.geze.ui

import tg.milawe.geze.domain.Devise

/**
 * État de l'écran Dettes : totaux On me doit / Je dois / net, nombre de dettes
 * en retard, puis dettes en cours et « Soldées ». [masque] = confidentialité.
 */
data class DettesEtat(
    val pret: Boolean = false,
    val devise: Devise = Devise.XOF,
    val masque: Boolean = false,
    val totalOnMeDoit: Long = 0,
    val totalJeDois: Long = 0,
    val net: Long = 0,
    val nbEnRetard: Int = 0,
    val actives: List<LigneDette> = emptyList(),
    val soldees: List<LigneDette> = emptyList()
)

package tg.milawe.geze.data

import tg.milawe.geze.domain.LotRemontee

/**
 * Un lot reçu, avec les libellés de sa boutique.
 */
data class LotRecu(
    val boutiqueId: String,
    val format: Int,
    val lot: LotRemontee,
    val nomBoutique: String = "",
    val fuseau: String = "",
    val lieu: String = "",
    val nomParking: String = "",
    val modele: String = "",
)

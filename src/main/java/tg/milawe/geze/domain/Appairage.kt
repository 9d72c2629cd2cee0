package tg.milawe.geze.domain

/** Appairage d'un appareil, par son numéro, à une boutique pour une activité. */
data class Appairage(
    val numeroAppareil: String,
    val boutiqueId: String,
    val activite: Activite,
)

package tg.milawe.geze.depots

import tg.milawe.geze.domain.Activite

// Un appareil appairé : son adresse, son jeton, sa boutique et son activité.
data class AppairageActif(
    val adresse: String,
    val jeton: String,
    val boutiqueId: String,
    val activite: Activite,
)

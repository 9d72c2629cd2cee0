package tg.milawe.geze.domain

/** Une ligne du menu « Téléphone » : un titre et un sous-titre. Domaine pur. */
data class LigneTelephone(val titre: String, val sous: String)

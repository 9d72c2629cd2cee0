package tg.milawe.geze.ui

import tg.milawe.geze.depots.CompteGoogle

/** État des comptes Google liés. */
data class EtatComptesGoogle(
    val enCours: Boolean = false,
    /** Faux tant que la liste n'a pas été lue une première fois. */
    val chargees: Boolean = false,
    val comptes: List<CompteGoogle> = emptyList(),
    val clientId: String? = null,
    val message: String? = null,
)

package tg.milawe.geze.ui

import tg.milawe.geze.depots.SessionWeb

/** État de la liste des sessions Web. */
data class EtatSessionsWeb(
    val enCours: Boolean = false,
    val chargees: Boolean = false,
    val sessions: List<SessionWeb> = emptyList(),
    val message: String? = null,
)

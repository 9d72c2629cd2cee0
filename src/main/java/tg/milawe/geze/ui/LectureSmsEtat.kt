package tg.milawe.geze.ui

import tg.milawe.geze.domain.FluxSms

/** L'état de la page de lecture des SMS Mobile Money. */
data class LectureSmsEtat(
    val actif: Boolean = false,
    val autorisee: Boolean = false,
    val suggestions: List<FluxSms.SuggestionSms> = emptyList(),
    val prevenir: Boolean = false,
    val peutPrevenir: Boolean = false
)

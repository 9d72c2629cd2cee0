package tg.milawe.geze.ui

import tg.milawe.geze.domain.FluxSms

/**
 * Passe les SMS au crible et renvoie les suggestions qui en sont tirées.
 */
internal suspend fun GezeViewModel.suggestions(): List<FluxSms.SuggestionSms> = scanSms.passer()

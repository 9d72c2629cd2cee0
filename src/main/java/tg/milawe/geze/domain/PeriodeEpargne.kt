package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

/**
 * Période du récapitulatif d'épargne.
 */
data class PeriodeEpargne(
    val debut: LocalDate,
    val fin: LocalDate,
)

package tg.milawe.geze.ui

import kotlinx.datetime.LocalDate

/**
 * Une période à consulter : une granularité, repérée par une date d'ancrage
 * appartenant à cette période.
 */
data class Periode(
    val granularite: Granularite,
    val ancre: LocalDate
)

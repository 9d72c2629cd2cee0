package tg.milawe.geze.ui

import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Reglages

/** Les réglages épargne et la date, réunis en une paire. */
internal suspend fun epargne(reglages: Reglages, date: LocalDate): Pair<Reglages, LocalDate> =
    reglages to date

package tg.milawe.geze.domain

import kotlinx.datetime.DayOfWeek

/**
 * Réglage du rappel périodique.
 * - [jour] null = chaque jour, sinon le jour de la semaine.
 * - [heure] heure à laquelle sonne le rappel.
 */
data class ReglageRappel(
    val actif: Boolean = true,
    val jour: DayOfWeek? = null,
    val heure: Int = 18
)

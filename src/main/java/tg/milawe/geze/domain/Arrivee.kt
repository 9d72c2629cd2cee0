/*
 * Immutable pair of a versements count and its LocalDate.
 */
package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

data class Arrivee(
    val versements: Int,
    val date: LocalDate,
)

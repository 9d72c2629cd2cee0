package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

/**
 * Ce que les deux objectifs disent de la situation, côte à côte, jamais
 * additionnés.
 */
sealed interface Ecart {
    data class Moins(val manque: Long, val jusquau: LocalDate) : Ecart

    data object Atteint : Ecart

    data class Plus(val avance: Long, val arriveeAvant: LocalDate, val arriveeApres: LocalDate, val baisse: Long) : Ecart

    data object Juste : Ecart
}

package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

/**
 * État d'un plan d'épargne calé sur un rythme.
 */
data class PlanEpargne(
    val rythme: Rythme,
    val periodes: Int,
    val montant: Long,
    val versements: Int,
    val dernier: Long,
    val arrivee: LocalDate,
)

package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

/** Un montant de rattrapage et sa période, de [depuis] à [jusquau]. */
data class Rattrapage(val montant: Long, val depuis: LocalDate, val jusquau: LocalDate)

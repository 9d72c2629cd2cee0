package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

/** Un jour de l'historique : ses opérations, son net, et s'il ouvre le mois. */
data class JourHistorique(val date: LocalDate, val net: Long, val operations: List<Operation>, val ouvreLeMois: Boolean)

package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

/** La prochaine ÉCHÉANCE — un jour, un montant, son rang, sur combien. */
data class Prochain(val jour: LocalDate, val montant: Long, val rang: Int, val sur: Int)

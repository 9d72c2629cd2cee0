package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

/**
 * Bilan d'un retard : la dernière période, ce qui y a été versé et prévu,
 * le manque, le rattrapage, la nouvelle fin et le nombre de périodes en plus.
 */
data class Retard(
    val derniere: PeriodeEpargne?,
    val verseDerniere: Long,
    val prevuDerniere: Long,
    val manque: Long,
    val rattrapage: Rattrapage,
    val nouvelleFin: LocalDate,
    val periodesEnPlus: Int,
)

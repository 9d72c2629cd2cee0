package tg.milawe.geze.domain

import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant

/**
 * Propositions d’échéance : des dates de bon sens, jamais imposées.
 */
object Echeances {
    /** Libellé humain + date, sans date en double. */
    fun propositions(aujourdHui: LocalDate): List<Pair<String, LocalDate>> =
        listOf(
            "Demain" to aujourdHui.plusJours(1),
            "Vendredi" to aujourdHui.vendrediSuivant(),
            "Dans 7 jours" to aujourdHui.plusJours(7),
            "Fin du mois" to aujourdHui.finDuMois(),
        ).distinctBy { it.second }

    fun parDefaut(aujourdHui: LocalDate): LocalDate = aujourdHui.vendrediSuivant()

    /**
     * Rappel utile pour cette échéance : le premier délai (1, puis 0) qui
     * laisse encore un rappel à venir ; vide sinon.
     */
    fun rappelUtile(
        echeance: LocalDate,
        maintenantMillis: Long,
        zone: TimeZone = TimeZone.currentSystemDefault(),
    ): Set<Int> {
        // Order matters: the one-day delay is preferred, and zero is tried only when it leaves
        // nothing to come.
        for (candidat in listOf(setOf(1), setOf(0))) {
            if (Rappels.aVenir(echeance, candidat, maintenantMillis, zone).isNotEmpty()) return candidat
        }
        return emptySet()
    }

    /** 23 h 59 min 59 s le jour donné, en millisecondes. */
    fun finDeJournee(
        jour: LocalDate,
        zone: TimeZone = TimeZone.currentSystemDefault(),
    ): Long = jour.atTime(23, 59, 59).toInstant(zone).toEpochMilliseconds()

    private fun LocalDate.vendrediSuivant(): LocalDate = prochain(DayOfWeek.FRIDAY)

    /** Dernier jour du mois ; si c’est aujourd’hui, celui du mois suivant. */
    private fun LocalDate.finDuMois(): LocalDate {
        val dernier = dernierDuMois()
        // On the month's last day this gives next month's end, so the proposal is never today.
        return if (dernier == this) plusMois(1).dernierDuMois() else dernier
    }
}

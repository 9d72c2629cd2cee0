package tg.milawe.geze.domain

import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.monthsUntil
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/** Le calendrier des formules à l'année : mois entamés, rappel avant la fin, dates écrites. */
object Abonnements {

    /** Les mois entamés de [depuis] à [fin] : un mois commencé compte entier ; 0 si la fin est passée. */
    fun moisEntames(depuis: Long, fin: Long, zone: TimeZone): Int {
        if (fin <= depuis) return 0
        val debut = Instant.fromEpochMilliseconds(depuis)
        val jusqua = Instant.fromEpochMilliseconds(fin)
        val pleins = debut.monthsUntil(jusqua, zone)
        return if (debut.plus(pleins, DateTimeUnit.MONTH, zone) < jusqua) pleins + 1 else pleins
    }

    /** Le jour du rappel : [CloudEspace.RAPPEL_JOURS] jours avant la fin, à la même heure. */
    fun rappelAvant(fin: Long, zone: TimeZone): Long =
        Instant.fromEpochMilliseconds(fin).minus(CloudEspace.RAPPEL_JOURS, DateTimeUnit.DAY, zone).toEpochMilliseconds()

    /** « 1er octobre 2027 ». */
    fun jourMoisAn(millis: Long, zone: TimeZone): String = CloudEspace.dateLongue(millis, zone)

    /** « 01/10/2027 », pour les sceaux. */
    fun jourMoisAnCourt(millis: Long, zone: TimeZone): String {
        val d = Instant.fromEpochMilliseconds(millis).toLocalDateTime(zone).date
        return "${d.day.toString().padStart(2, '0')}/${d.monthNumber.toString().padStart(2, '0')}/${d.year}"
    }
}

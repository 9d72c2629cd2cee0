package tg.milawe.geze.domain

import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/** L'instant à écrire pour un jour choisi. */
object Horodatage {

    /**
     * Aujourd'hui dans [zone], l'horloge (`maintenant`). Pour tout autre jour,
     * midi de [jour] dans [zone].
     */
    fun instantDe(jour: LocalDate, maintenant: Long, zone: TimeZone): Long {
        val aujourdhui = Instant.fromEpochMilliseconds(maintenant).toLocalDateTime(zone).date
        // Today keeps the exact clock time. Any other day is stamped at 12:00 local time in zone.
        return if (jour == aujourdhui) maintenant
        else jour.atTime(12, 0).toInstant(zone).toEpochMilliseconds()
    }
}

/*
 * Computes the amount owed between an entry and an exit time, both in epoch milliseconds,
 * according to the pricing mode of a type. Hours and 24-hour days are billed as started units,
 * while calendar days are counted through a time zone.
 */
package tg.milawe.geze.domain

import kotlin.math.max
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.toLocalDateTime

object Tarifs {
    private const val HEURE_MS = 3_600_000L
    private const val JOUR_MS = 24L * HEURE_MS

    /** Nombre d'heures entamées — chaque heure commencée se paie. */
    fun heuresEntamees(entree: Long, sortie: Long): Int = entamees(sortie - entree, HEURE_MS)

    fun jours(entree: Long, sortie: Long, regle: RegleJour, zone: TimeZone): Int = when (regle) {
        RegleJour.VINGT_QUATRE_HEURES -> entamees(sortie - entree, JOUR_MS)
        RegleJour.CHAQUE_DATE -> {
            val depart = Instant.fromEpochMilliseconds(entree).toLocalDateTime(zone).date
            // Taking the later of entry and exit keeps the end date from falling before the start
            // date.
            val fin = Instant.fromEpochMilliseconds(max(entree, sortie)).toLocalDateTime(zone).date
            // Counts both ends inclusively, so an entry and exit on the same date give 0 + 1 = 1
            // day, and crossing midnight once gives 2 days.
            depart.daysUntil(fin) + 1
        }
    }

    fun montant(type: TypeEngin, entree: Long, sortie: Long, regle: RegleJour, zone: TimeZone): Long =
        when (type.mode) {
            ModeTarif.PASSAGE -> type.prixPassage
            // A 90-minute stay counts as 2 started hours, so it costs premiereHeure + 1 ×
            // heureSuivante.
            ModeTarif.HEURE -> type.premiereHeure + (heuresEntamees(entree, sortie) - 1) * type.heureSuivante
            ModeTarif.JOUR -> jours(entree, sortie, regle, zone).toLong() * type.prixJour
            ModeTarif.SANS -> 0L
        }

    fun duree(entree: Long, sortie: Long): Duree {
        // A negative gap is clamped to zero, and 1500 minutes split into 1 day, 1 hour and 0
        // minutes.
        val minutes = max(0L, sortie - entree) / 60_000
        return Duree(
            (minutes / 1440).toInt(),
            ((minutes % 1440) / 60).toInt(),
            (minutes % 60).toInt(),
        )
    }

    private fun entamees(ecart: Long, unite: Long): Int {
        // A zero or negative gap still counts as one started unit.
        if (ecart <= 0) return 1
        return ((ecart + unite - 1) / unite).toInt().coerceAtLeast(1)
    }
}

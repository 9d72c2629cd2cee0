package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant

/**
 * Le domaine du rappel d'échéance.
 *
 * Pur, sans horloge ni système : l'heure du monde arrive en argument.
 */
object Rappels {

    /** À 8 h. */
    const val HEURE_ENVOI = 8

    /** Une semaine, trois jours, la veille, le jour même. */
    val PROPOSES = listOf(7, 3, 1, 0)

    /** Le titre public selon le nombre de jours restant avant l'échéance. */
    fun titrePublic(joursAvant: Int): String = when (joursAvant) {
        // Zero days before means the reminder falls on the due date itself.
        0 -> "Gézé · Une échéance aujourd'hui"
        // Any other count, such as 7 or 3 from PROPOSES, gets the generic title. A negative count
        // also falls there, though encoder, decoder and aVenir drop negatives.
        1 -> "Gézé · Une échéance demain"
        else -> "Gézé · Une échéance approche"
    }

    /** Jours cochés → texte pour le stockage. Les jours négatifs ne comptent pas. */
    fun encoder(jours: Set<Int>): String =
        jours.filter { it >= 0 }.sortedDescending().joinToString(",")

    /** Texte du stockage → jours cochés. Les valeurs illisibles ou négatives sont ignorées. */
    fun decoder(brut: String?): Set<Int> =
        (brut ?: "").split(",").mapNotNull { it.trim().toIntOrNull() }.filter { it >= 0 }.toSet()

    /**
     * Les rappels encore à venir pour une échéance, triés par instant d'envoi.
     */
    fun aVenir(echeance: LocalDate, jours: Set<Int>, maintenantMillis: Long, zone: TimeZone): List<Rappel> =
        jours.filter { it >= 0 }
            .map { joursAvant -> Rappel(joursAvant, echeance.moinsJours(joursAvant).atTime(HEURE_ENVOI, 0).toInstant(zone).toEpochMilliseconds()) }
            .filter { it.quandMillis > maintenantMillis }
            .sortedBy { it.quandMillis }
}

package tg.milawe.geze.domain

import kotlin.Pair
import kotlin.ranges.LongRange
import kotlin.time.Instant

import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.daysUntil
import kotlinx.datetime.toLocalDateTime

/**
 * Découpage en jours civils selon la zone de la boutique (pas celle de l'appareil).
 *
 * Chaque calcul rend deux plages disjointes : la période courante, jusqu'à
 * maintenant, et la période de comparaison qui la précède.
 */
object JourBoutique {
    private const val JOUR = 86_400_000L

    /** Instant de début du jour QUI CONTIENT l'instant donné (minuit, zone de la boutique). */
    fun debutDuJour(instant: Long, zone: TimeZone): Long {
        val date = Instant.fromEpochMilliseconds(instant).toLocalDateTime(zone).date
        return date.atStartOfDayIn(zone).toEpochMilliseconds()
    }

    /** (plage des [jours] derniers jours jusqu'à maintenant, plage des [jours] jours entiers qui la précèdent). */
    fun bornes(
        jours: Int,
        maintenant: Long,
        zone: TimeZone,
    ): Pair<LongRange, LongRange> {
        val aujourdHui = dateDe(maintenant, zone)
        val plus = moinsJours(aujourdHui, jours - 1)
        val comptoir = LongRange(debutDe(plus, zone), maintenant)
        val ouvres = joursEntiersAvant(plus, jours, zone)
        return comptoir to ouvres
    }

    /** Les [jours] jours entiers se terminant AU SOIR de la veille du [debutDate]. */
    private fun joursEntiersAvant(
        debutDate: LocalDate,
        jours: Int,
        zone: TimeZone,
    ): LongRange {
        val debut = moinsJours(debutDate, jours)
        return LongRange(debutDe(debut, zone), debutDe(debutDate, zone) - 1)
    }

    private fun dateDe(
        instant: Long,
        zone: TimeZone,
    ): LocalDate = Instant.fromEpochMilliseconds(instant).toLocalDateTime(zone).date

    private fun debutDe(
        date: LocalDate,
        zone: TimeZone,
    ): Long = date.atStartOfDayIn(zone).toEpochMilliseconds()

    enum class Calendrier { SEMAINE, MOIS, ANNEE }

    /**
     * Calendrier : la période en cours commence au lundi / premier du mois / 1er janvier
     * et va jusqu'à maintenant ; la période de comparaison est la précédente, prise sur
     * le même nombre de jours et bornée avant le début de la période en cours.
     */
    fun bornesCalendaires(
        periode: Calendrier,
        maintenant: Long,
        zone: TimeZone,
    ): Pair<LongRange, LongRange> {
        val aujourdHui = Instant.fromEpochMilliseconds(maintenant).toLocalDateTime(zone).date
        val (depart, dernier) =
            when (periode) {
                Calendrier.SEMAINE -> {
                    val lundi = aujourdHui.precedentOuMeme(DayOfWeek.MONDAY)
                    lundi to moinsSemaines(lundi, 1)
                }
                Calendrier.MOIS -> {
                    val premierDuMois = premierDuMois(aujourdHui)
                    premierDuMois to moinsMois(premierDuMois, 1)
                }
                Calendrier.ANNEE -> {
                    val premierDeAnnee = premierDeLAnnee(aujourdHui)
                    // Dernière année close = celle d'AVANT le 1er janvier courant.
                    premierDeAnnee to LocalDate(premierDeAnnee.year - 1, 1, 1)
                }
            }
        val debutMaintenant = debutDe(depart, zone)
        val comptoir = debutMaintenant..maintenant
        // Alignée jour pour jour sur la période en cours, et bornée avant son début :
        // une période précédente plus courte ne déborde jamais sur la période en cours.
        val finJoursOuvres = debutDe(dernier, zone)
        val debutJoursOuvres = debutDe(plusJours(dernier, depart.daysUntil(aujourdHui) + 1), zone)
        val finAligneeStricte = minOf(debutJoursOuvres - 1, debutMaintenant - 1)
        val ouvres = finJoursOuvres..finAligneeStricte
        return comptoir to ouvres
    }

    /**
     * L'historique entre deux instants choisis, alignés sur les jours entiers de la zone
     * de la boutique : du début du premier jour à la fin du dernier, bornée à [maintenant],
     * puis le même nombre de jours entiers juste avant.
     */
    fun bornesPlage(debutChoisi: Long, finChoisie: Long, maintenant: Long, zone: TimeZone): Pair<LongRange, LongRange> {
        val debut = debutDuJour(debutChoisi, zone)
        // Dernière milliseconde du jour contenant la fin choisie.
        val fin = debutDuJour(finChoisie, zone) + 86_399_999L
        // Bornée à droite par [maintenant] pour ne pas compter d'avance de la journée.
        val comptoir = debut..minOf(fin, maintenant).coerceAtLeast(debut)
        val premierJour = dateDe(debut, zone)
        val nbJours = (premierJour.daysUntil(dateDe(fin, zone)) + 1).coerceAtLeast(1)
        return comptoir to joursEntiersAvant(premierJour, nbJours, zone)
    }

    fun zoneOuUtc(texte: String?): TimeZone =
        texte?.takeIf { it.isNotBlank() }
            ?.let { runCatching { TimeZone.of(it) }.getOrDefault(TimeZone.UTC) }
            ?: TimeZone.UTC
}

package tg.milawe.geze.ui

import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.domain.moinsJours

// Petit helper de dates en français, avec kotlinx-datetime seul :
// « 27 juin 2025 », « Aujourd'hui », « Hier », « 18 juin ». Les dates sont du
// calendrier local, d'où la conversion via la TimeZone du système.

private val zone get() = TimeZone.currentSystemDefault()

/**
 * January first; indexed by monthNumber - 1, so months 1..12 map to 0..11.
 */
private val MOIS_COURT = listOf(
    "janv.", "févr.", "mars", "avr.", "mai", "juin",
    "juil.", "août", "sept.", "oct.", "nov.", "déc."
)

private val MOIS_LONG = listOf(
    "janvier", "février", "mars", "avril", "mai", "juin",
    "juillet", "août", "septembre", "octobre", "novembre", "décembre"
)

/**
 * Monday first, matching the DayOfWeek ordinal used as the index (MONDAY is 0).
 */
private val JOURS_SEMAINE = listOf(
    "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche"
)

/** Epoch millis (UTC) → date du calendrier local. */
fun Long.versDateLocale(): LocalDate =
    Instant.fromEpochMilliseconds(this).toLocalDateTime(zone).date

/** « 27 juin » */
fun jourMois(d: LocalDate): String = "${d.day} ${MOIS_COURT[d.monthNumber - 1]}"

/** « 27 juin 2025 » */
fun jourMoisAnnee(d: LocalDate): String = "${jourMois(d)} ${d.year}"

/** « juin 2025 » */
private fun moisAnnee(d: LocalDate): String = "${MOIS_LONG[d.monthNumber - 1]} ${d.year}"

/** « vendredi 27 juin 2025 » */
private fun dateLongue(d: LocalDate): String =
    "${JOURS_SEMAINE[d.dayOfWeek.ordinal]} ${d.day} ${MOIS_LONG[d.monthNumber - 1]} ${d.year}"

/** « 14:32 » depuis un epoch millis (heure locale). */
fun heureDe(millis: Long): String {
    val t: LocalDateTime = Instant.fromEpochMilliseconds(millis).toLocalDateTime(zone)
    // Each part is zero-padded to two digits, so 9 h 5 becomes « 09:05 ».
    return "${t.hour.toString().padStart(2, '0')}:${t.minute.toString().padStart(2, '0')}"
}

/** « Aujourd'hui », « Hier », sinon jour et mois (« 27 juin »). */
fun libelleJour(date: LocalDate, aujourdHui: LocalDate): String = when (date) {
    aujourdHui -> "Aujourd'hui"
    moinsJours(aujourdHui, 1) -> "Hier"
    else -> jourMois(date)
}

/** « Juin 2026 » — libellé de sous-groupe par mois. */
fun libelleMois(date: LocalDate): String =
    moisAnnee(date).replaceFirstChar { it.uppercase() }

/** Libellé court pour une date passée — « 27 juin ». */
fun libelleDate(millis: Long): String = jourMois(millis.versDateLocale())

/** « 27 juin » depuis une date déjà au calendrier local. */
fun libelleDateCourt(date: LocalDate): String = jourMois(date)

/** « Vendredi 27 juin 2025 » */
fun libelleDateLongue(date: LocalDate): String =
    dateLongue(date).replaceFirstChar { it.uppercase() }

/** « 27 juin 2025 » depuis une date déjà au calendrier local. */
fun libelleDateComplete(date: LocalDate): String =
    "${date.day} ${MOIS_LONG[date.monthNumber - 1]} ${date.year}"

/** Date en lettres — « vendredi 27 juin 2025 ». */
fun libelleJourEnLettres(date: LocalDate): String = dateLongue(date)

/**
 * Formulation relative pour la ligne d'info du détail (« il y a 2 semaines »,
 * « le mois dernier », « aujourd'hui »…). Repères calendaires approximatifs.
 */
fun ilYa(date: LocalDate, aujourdHui: LocalDate): String {
    // Future dates give a negative count and fall into « aujourd'hui ».
    val jours = (aujourdHui.toEpochDays() - date.toEpochDays()).toInt()
    // Counts calendar month boundaries crossed, not elapsed months: 31 January to 1 March gives 2
    // although only 29 days passed.
    val mois =
        (aujourdHui.year - date.year) * 12 + (aujourdHui.monthNumber - date.monthNumber)
    return when {
        jours <= 0 -> "aujourd'hui"
        jours == 1 -> "hier"
        jours < 7 -> "il y a $jours jours"
        jours < 14 -> "il y a une semaine"
        jours < 28 -> "il y a ${jours / 7} semaines"
        // Reached at 28 days or more within one calendar month, e.g. 1 to 29 January: 28 days, so
        // « il y a 4 semaines ».
        mois == 0 -> "il y a ${jours / 7} semaines"
        mois == 1 -> "le mois dernier"
        date.year == aujourdHui.year -> "en ${MOIS_LONG[date.monthNumber - 1]}"
        else -> "en ${MOIS_LONG[date.monthNumber - 1]} ${date.year}"
    }
}

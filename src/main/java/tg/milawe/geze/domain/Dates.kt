package tg.milawe.geze.domain

import kotlin.time.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn

fun LocalDate.plusJours(n: Int): LocalDate = plus(n, DateTimeUnit.DAY)
fun LocalDate.moinsJours(n: Int): LocalDate = minus(n, DateTimeUnit.DAY)
fun LocalDate.plusSemaines(n: Int): LocalDate = plus(n, DateTimeUnit.WEEK)
fun LocalDate.moinsSemaines(n: Int): LocalDate = minus(n, DateTimeUnit.WEEK)
fun LocalDate.plusMois(n: Int): LocalDate = plus(n, DateTimeUnit.MONTH)
fun LocalDate.moinsMois(n: Int): LocalDate = minus(n, DateTimeUnit.MONTH)
fun LocalDate.plusAnnees(n: Int): LocalDate = plus(n, DateTimeUnit.YEAR)

fun LocalDate.premierDuMois(): LocalDate = LocalDate(year, month, 1)

/** Le premier du mois suivant, moins un jour. */
fun LocalDate.dernierDuMois(): LocalDate =
    premierDuMois().plusMois(1).moinsJours(1)

/** Le nombre de jours du mois, lu sur son dernier jour. */
fun LocalDate.longueurDuMois(): Int = dernierDuMois().day

fun LocalDate.premierDeLAnnee(): LocalDate = LocalDate(year, 1, 1)

fun LocalDate.dernierDeLAnnee(): LocalDate = LocalDate(year, 12, 31)

/**
 * Le jour donné, dans la semaine de ce jour. Avant comme pendant, jamais après.
 */
fun LocalDate.precedentOuMeme(jour: DayOfWeek): LocalDate {
    // Adding 7 keeps the remainder non-negative, since Kotlin's % takes the sign of the dividend.
    // From Thursday back to Monday: (4 - 1 + 7) % 7 = 3 days; the same weekday gives 0.
    val recul = (dayOfWeek.isoDayNumber - jour.isoDayNumber + 7) % 7
    return moinsJours(recul)
}

/**
 * Le premier jour donné qui tombe après la date, jamais la date elle-même.
 */
fun LocalDate.prochain(jour: DayOfWeek): LocalDate {
    // The result always lies in 1..7, so the same weekday gives 7, never 0. From Thursday to
    // Monday: (1 - 4 + 6) % 7 + 1 = 4 days ahead.
    val delta = (jour.isoDayNumber - dayOfWeek.isoDayNumber + 6) % 7 + 1
    return plusJours(delta)
}

/** Lundi à 1, comme dans l'ISO 8601. */
val DayOfWeek.isoDayNumber: Int
    get() = ordinal + 1

/**
 * The date depends on the zone: near midnight, two zones can give different days.
 */
fun aujourdHui(zone: TimeZone): LocalDate = Clock.System.todayIn(zone)

fun aujourdHui(): LocalDate = aujourdHui(TimeZone.currentSystemDefault())

/** L'instant courant, en millisecondes depuis l'époque Unix. */
fun maintenant(): Long = Clock.System.now().toEpochMilliseconds()

// Variantes `Long` : la valeur est ramenée en `Int` avant le calcul.
fun LocalDate.plusJours(n: Long): LocalDate = plusJours(n.toInt())
fun LocalDate.moinsJours(n: Long): LocalDate = moinsJours(n.toInt())
fun LocalDate.plusMois(n: Long): LocalDate = plusMois(n.toInt())
fun LocalDate.moinsMois(n: Long): LocalDate = moinsMois(n.toInt())
fun LocalDate.plusSemaines(n: Long): LocalDate = plusSemaines(n.toInt())
fun LocalDate.plusAnnees(n: Long): LocalDate = plusAnnees(n.toInt())

// Les mêmes calculs en forme d'appel : `plusJours(jour, 1)` vaut `jour.plusJours(1)`.
@JvmName("plusJoursDe") fun plusJours(d: LocalDate, n: Int): LocalDate = d.plusJours(n)
@JvmName("moinsJoursDe") fun moinsJours(d: LocalDate, n: Int): LocalDate = d.moinsJours(n)
@JvmName("plusSemainesDe") fun plusSemaines(d: LocalDate, n: Int): LocalDate = d.plusSemaines(n)
@JvmName("moinsSemainesDe") fun moinsSemaines(d: LocalDate, n: Int): LocalDate = d.moinsSemaines(n)
@JvmName("plusMoisDe") fun plusMois(d: LocalDate, n: Int): LocalDate = d.plusMois(n)
@JvmName("moinsMoisDe") fun moinsMois(d: LocalDate, n: Int): LocalDate = d.moinsMois(n)
@JvmName("premierDuMoisDe") fun premierDuMois(d: LocalDate): LocalDate = d.premierDuMois()
@JvmName("dernierDuMoisDe") fun dernierDuMois(d: LocalDate): LocalDate = d.dernierDuMois()
@JvmName("longueurDuMoisDe") fun longueurDuMois(d: LocalDate): Int = d.longueurDuMois()
@JvmName("premierDeLAnneeDe") fun premierDeLAnnee(d: LocalDate): LocalDate = d.premierDeLAnnee()
@JvmName("precedentOuMemeDe") fun precedentOuMeme(d: LocalDate, jour: DayOfWeek): LocalDate = d.precedentOuMeme(jour)

package tg.milawe.geze.ui

import kotlin.math.roundToLong
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.moinsJours
import tg.milawe.geze.domain.plusJours
import tg.milawe.geze.domain.plusMois
import tg.milawe.geze.domain.plusSemaines
import tg.milawe.geze.domain.precedentOuMeme
import tg.milawe.geze.domain.premierDuMois

/**
 * Une période à consulter : une granularité, repérée par une date d'ancrage
 * appartenant à cette période.
 */
data class Periode(
    val granularite: Granularite,
    val ancre: LocalDate
)

/** Vrai si la date tombe dans la période (début inclus, fin exclue). */
fun Periode.contient(date: LocalDate): Boolean = date >= debut() && date < fin()

/**
 * Jours écoulés dans la période, borné au présent : toute la période si elle est
 * finie, 0 si elle n'a pas commencé.
 */
fun Periode.joursEcoules(aujourdHui: LocalDate): Int {
    val total = debut().daysUntil(fin())
    // Today counts as elapsed, so the first day of the period gives 1 rather than 0. Before the
    // start the result is 0.
    return when {
        aujourdHui < debut() -> 0
        aujourdHui >= fin() -> total
        else -> debut().daysUntil(aujourdHui) + 1
    }
}

/**
 * Rythme de dépense d'une période, ou null quand il ne mérite pas d'être montré.
 * Règles : jamais sur une période vide ; hebdo ramené au jour (au moins un jour) ;
 * mensuel affiché seulement après 7 jours ; annuel seulement après 30 jours.
 */
fun rythmeDepense(sorties: Long, periode: Periode, aujourdHui: LocalDate): Rythme? {
    if (sorties <= 0L) return null
    val jours = periode.joursEcoules(aujourdHui)
    return when (periode.granularite) {
        // Integer division truncates: 10 000 over 3 days gives 3 333 per day. The floor of 1 keeps
        // a period that has not started from dividing by zero.
        Granularite.SEMAINE -> Rythme(sorties / jours.coerceAtLeast(1), UniteRythme.JOUR)
        // Converted to a weekly rate: 9 000 over 18 days gives 9 000 × 7 / 18 = 3 500.
        Granularite.MOIS -> if (jours < 7) null
        else Rythme((sorties * 7.0 / jours).roundToLong(), UniteRythme.SEMAINE)
        // Converted to a monthly rate: 9 000 over 90 days gives 9 000 × 30 / 90 = 3 000.
        Granularite.ANNEE -> if (jours < 30) null
        else Rythme((sorties * 30.0 / jours).roundToLong(), UniteRythme.MOIS)
        else -> null
    }
}

/**
 * Fenêtre comparable de la période précédente : même nombre de jours
 * écoulés que la période courante, alignés sur le début. Juin 15 jours écoulés →
 * la première moitié de mai, pas le mois plein. Au moins un jour.
 */
fun Periode.fenetreComparaison(aujourdHui: LocalDate): PlageDates {
    val prec = decaler(-1)
    // A period not yet started still gets a one-day window.
    val jours = joursEcoules(aujourdHui).coerceAtLeast(1)
    // The end is inclusive, so 15 elapsed days give the first through the fifteenth day of the
    // previous period.
    return PlageDates(prec.debut(), prec.debut().plusJours(jours - 1L))
}

/** Durée d'une plage en jours (inclusif). Une plage ouverte n'a pas de durée. */
fun PlageDates.jours(): Int {
    val d = debut ?: return 0
    val f = fin ?: return 0
    return d.daysUntil(f) + 1
}

/** Rythme d'une plage choisie librement : en jours sous la quinzaine, en semaines
 *  au-delà. Pas de rythme sur un seul jour. */
fun rythmePlage(sorties: Long, plage: PlageDates): Rythme? {
    if (sorties <= 0L) return null
    val jours = plage.jours()
    // This also rejects open ranges, since jours() is 0 for them.
    if (jours <= 1) return null
    return if (jours < 15) Rythme(sorties / jours, UniteRythme.JOUR)
    else Rythme((sorties * 7.0 / jours).roundToLong(), UniteRythme.SEMAINE)
}

/**
 * Plage équivalente juste avant, de même longueur — le comparable d'une plage quelconque.
 * Sans début ou sans fin, toute la plage.
 */
fun PlageDates.fenetrePrecedente(): PlageDates {
    val d = debut ?: return PlageDates.TOUT
    if (fin == null) return PlageDates.TOUT
    val source = jours()
    // Same length, ending the day before the start. For example, Mar 10–19 (10 days) gives Feb
    // 28–Mar 9 in a non-leap year.
    return PlageDates(d.moinsJours(source.toLong()), d.moinsJours(1))
}

/**
 * Partition d'une plage libre en sous-périodes : jours jusqu'à 15 jours, semaines
 * (lundi) jusqu'à 92 jours, mois au-delà. Vide si la plage est ouverte.
 */
fun PlageDates.sousPeriodes(): List<Periode> {
    val d = debut ?: return emptyList()
    val f = fin ?: return emptyList()
    val n = jours()
    return when {
        n <= 15 -> (0 until n).map { Periode(Granularite.JOUR, d.plusJours(it.toLong())) }
        // The first week starts on the Monday on or before d, so the edge segments can reach
        // outside the range. The end f is inclusive here, hence <=.
        n <= 92 -> generateSequence(d.precedentOuMeme(DayOfWeek.MONDAY)) { it.plusSemaines(1) }
            .takeWhile { it <= f }
            .map { Periode(Granularite.SEMAINE, it) }.toList()
        // Passé long : mensuel.
        else -> generateSequence(d.premierDuMois()) { it.plusMois(1) }
            .takeWhile { it <= f }
            .map { Periode(Granularite.MOIS, it) }.toList()
    }
}

/**
 * Partition de la période courante en sous-périodes (semaine → 7 jours, mois → ses
 * semaines entamées, année → ses mois), pour la barre segmentée. Le jour n'a pas de
 * sous-partition.
 */
fun Periode.sousPeriodes(): List<Periode> = when (granularite) {
    Granularite.SEMAINE -> (0..6).map { Periode(Granularite.JOUR, debut().plusJours(it.toLong())) }
    // Segments à la semaine (lundi), pas au jour.
    Granularite.MOIS -> generateSequence(debut().precedentOuMeme(DayOfWeek.MONDAY)) { it.plusSemaines(1) }
        .takeWhile { it < fin() }
        .map { Periode(Granularite.SEMAINE, it) }.toList()
    // Always twelve months, taken from the year of ancre.
    Granularite.ANNEE -> (1..12).map { Periode(Granularite.MOIS, LocalDate(ancre.year, it, 1)) }
    else -> emptyList()
}

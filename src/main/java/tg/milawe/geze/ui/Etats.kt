package tg.milawe.geze.ui

import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant

import tg.milawe.geze.depots.ResultatSonde
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.isoDayNumber
import tg.milawe.geze.domain.moinsJours
import tg.milawe.geze.domain.plusAnnees
import tg.milawe.geze.domain.plusJours
import tg.milawe.geze.domain.plusMois
import tg.milawe.geze.domain.plusSemaines
import tg.milawe.geze.domain.precedentOuMeme
import tg.milawe.geze.domain.premierDeLAnnee
import tg.milawe.geze.domain.premierDuMois

const val FICHIER_ILLISIBLE = "Ce fichier n'est pas une sauvegarde Gézé."

const val PLAFOND_TICKETS = 100

/**
 * Indexed by monthNumber - 1, so the list must keep twelve entries starting with January.
 */
val ABREV_MOIS = listOf("Jan", "Fév", "Mar", "Avr", "Mai", "Jun", "Jul", "Aoû", "Sep", "Oct", "Nov", "Déc")

/** La dernière seconde du jour, en millisecondes depuis l'époque (fuseau du système). */
fun LocalDate.finDeJournee(): Long = atTime(23, 59, 59).toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()

/** Le premier jour de la période (le début de l'intervalle). */
fun Periode.debut(): LocalDate = when (granularite) {
    Granularite.JOUR -> ancre
    // Weeks start on Monday, and an anchor that is already a Monday stays as it is.
    Granularite.SEMAINE -> ancre.precedentOuMeme(DayOfWeek.MONDAY)
    Granularite.MOIS -> ancre.premierDuMois()
    Granularite.ANNEE -> ancre.premierDeLAnnee()
}

/** Le premier jour *hors* de la période (le début de la période suivante). */
fun Periode.fin(): LocalDate = when (granularite) {
    // The end is exclusive, so a period is [debut, fin).
    Granularite.JOUR -> debut().plusJours(1)
    Granularite.SEMAINE -> debut().plusSemaines(1)
    Granularite.MOIS -> debut().plusMois(1)
    Granularite.ANNEE -> debut().plusAnnees(1)
}

/** Une période voisine (`pas = -1` → la précédente ; `+1` → la suivante). */
fun Periode.decaler(pas: Int): Periode = copy(ancre = when (granularite) {
    // Only the anchor moves, and debut and fin are recomputed from it.
    Granularite.JOUR -> ancre.plusJours(pas.toLong())
    Granularite.SEMAINE -> ancre.plusSemaines(pas.toLong())
    Granularite.MOIS -> ancre.plusMois(pas.toLong())
    Granularite.ANNEE -> ancre.plusAnnees(pas.toLong())
})

// Le titre de la période. Pour la *semaine* on mentionne le début ET la fin (le dernier jour inclus).
fun titrePeriode(per: Periode, today: LocalDate): String = when (per.granularite) {
    Granularite.JOUR -> libelleJour(per.ancre, today)
    // fin is exclusive, so one day is taken off to show the last day of the week.
    Granularite.SEMAINE -> "${libelleDateCourt(per.debut())} – ${libelleDateCourt(per.fin().moinsJours(1))}"
    Granularite.MOIS -> libelleMois(per.ancre)
    Granularite.ANNEE -> per.ancre.year.toString()
}

// Le nom court de la période, en majuscules. Distinct de [titrePeriode].
fun titreAnalyse(per: Periode): String = when (per.granularite) {
    Granularite.JOUR -> "AUJOURD'HUI"
    Granularite.SEMAINE -> "CETTE SEMAINE"
    Granularite.MOIS -> libelleMois(per.ancre).uppercase()
    Granularite.ANNEE -> per.ancre.year.toString()
}

/**
 * Le libellé d'une sous-période dans un détail : initiale du jour, numéro de semaine, mois abrégé ou année.
 */
fun libelleSousPeriode(sp: Periode, index: Int): String = when (sp.granularite) {
    // isoDayNumber runs from 1 for Monday to 7 for Sunday, so the list is ordered Monday first.
    Granularite.JOUR -> listOf("L", "M", "M", "J", "V", "S", "D")[sp.ancre.dayOfWeek.isoDayNumber - 1]
    // The index is the caller's zero-based position, shown from 1.
    Granularite.SEMAINE -> "S${index + 1}"
    Granularite.MOIS -> ABREV_MOIS[sp.ancre.monthNumber - 1]
    Granularite.ANNEE -> sp.ancre.year.toString()
}

/**
 * La granularité de période d'une fenêtre de ventes ; « Tout » la laisse au jour.
 */
fun granulariteDe(f: FenetreVentes): Granularite = when (f) {
    // JOUR and TOUT both map to the day.
    FenetreVentes.SEMAINE -> Granularite.SEMAINE
    FenetreVentes.MOIS -> Granularite.MOIS
    else -> Granularite.JOUR
}

// L'en-tête de la tuile Ventes.
fun titrePeriodeVentes(fenetre: FenetreVentes, per: Periode): String = when (fenetre) {
    FenetreVentes.SEMAINE -> "CETTE SEMAINE"
    FenetreVentes.MOIS -> libelleMois(per.ancre).uppercase()
    FenetreVentes.JOUR -> "AUJOURD'HUI"
    FenetreVentes.TOUT -> "TOUTES LES VENTES"
}

/**
 * Le libellé de la période prise en compte (« Cette semaine »…).
 */
fun libellePeriodeVentes(f: FenetreVentes): String = when (f) {
    FenetreVentes.SEMAINE -> "Cette semaine"
    FenetreVentes.MOIS -> "Ce mois-ci"
    FenetreVentes.JOUR -> "Aujourd'hui"
    FenetreVentes.TOUT -> "Tout"
}

/** La date d'un jour, sans l'année. */
private fun jourSansAnnee(d: LocalDate): String = libelleJourEnLettres(d).removeSuffix(" ${d.year}")

/** La *sous‑période* sur laquelle le classement porte. */
fun sousPeriodeVentes(f: FenetreVentes, aujourdHui: LocalDate): String = when (f) {
    // removeSuffix leaves the label unchanged if it does not end with the year.
    FenetreVentes.SEMAINE -> "depuis ${jourSansAnnee(Periode(Granularite.SEMAINE, aujourdHui).debut())}"
    FenetreVentes.MOIS -> libelleMois(aujourdHui).lowercase()
    FenetreVentes.JOUR -> jourSansAnnee(aujourdHui)
    FenetreVentes.TOUT -> "depuis le début"
}

/** Le *mot* de la période dans une phrase (« cette semaine »…). La plage, quand elle existe, passe avant les raccourcis. */
fun motPeriodeVentes(f: FenetreVentes, plage: PlageDates?, aujourdHui: LocalDate): String = when {
    // An explicit range overrides the window.
    plage != null -> libellePlage(plage)
    f == FenetreVentes.JOUR -> "aujourd'hui"
    f == FenetreVentes.SEMAINE -> "cette semaine"
    f == FenetreVentes.MOIS -> "en ${libelleMois(aujourdHui).lowercase().removeSuffix(" ${aujourdHui.year}")}"
    else -> "depuis le début"
}

/** L'état de l'invitation après une sonde du guichet, et le drapeau qui l'accompagne. */
fun EtatInvitation.apresLaSonde(verdict: ResultatSonde): SuiteDeLaSonde = when (verdict) {
    is ResultatSonde.Entre ->
        SuiteDeLaSonde(copy(entre = verdict.numero), false)
    // Expire starts a fresh invitation and keeps only the refusal text, appended to any earlier
    // one; listOfNotNull drops a null earlier one.
    ResultatSonde.Expire ->
        SuiteDeLaSonde(EtatInvitation(refusEntree = listOfNotNull(refusEntree, "Ce code a expiré. Ouvrez-en un autre.").joinToString(" ")), false)
    is ResultatSonde.Pleine ->
        SuiteDeLaSonde(copy(refusEntree = verdict.motif), true)
    // The state is kept unchanged, with the flag set as for Pleine.
    ResultatSonde.Attente, is ResultatSonde.Muette ->
        SuiteDeLaSonde(this, true)
}

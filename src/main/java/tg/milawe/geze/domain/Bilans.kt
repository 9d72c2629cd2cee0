package tg.milawe.geze.domain

import kotlin.time.Instant
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Les **bilans programmés**.
 *
 * [aEnvoyerLe] dit lequel s'envoie un jour donné, jamais deux d'un coup :
 * l'hebdo remplace le quotidien le dimanche, le mensuel le dernier jour du
 * mois.
 */
object Bilans {
    /** L'action de l'intent qui ouvre l'app sur le bilan. */
    const val ACTION = "tg.milawe.geze.action.BILAN"

    /** Extra : [RythmeBilan.name] — par quel déclencheur le bilan s'ouvre. */
    const val EXTRA_RYTHME = "rythme"

    /** Le jour de la semaine du bilan hebdomadaire : le dimanche. */
    val JOUR_HEBDO: DayOfWeek = DayOfWeek.SUNDAY

    /** [date] est-elle le jour du bilan hebdomadaire ? */
    fun estSoirHebdomadaire(date: LocalDate): Boolean = date.dayOfWeek == JOUR_HEBDO

    /** [date] est-elle le dernier jour de son mois ? */
    fun estSoirMensuel(date: LocalDate): Boolean = date.day == longueurDuMois(date)

    /**
     * Quel bilan s'envoie le soir de [date], parmi les [actifs] ? Rythmes
     * cumulables : le mensuel prime ce soir-là, l'hebdo le suit, et un
     * quotidien actif couvre tous les soirs. `null` si rien n'est actif.
     */
    fun aEnvoyerLe(date: LocalDate, actifs: Set<RythmeBilan>): RythmeBilan? = when {
        // The order matters because only one bilan is returned per evening. On a last day of the
        // month that is also a Sunday, the monthly one wins over the weekly one.
        RythmeBilan.MENSUEL in actifs && estSoirMensuel(date) -> RythmeBilan.MENSUEL
        RythmeBilan.HEBDOMADAIRE in actifs && estSoirHebdomadaire(date) -> RythmeBilan.HEBDOMADAIRE
        // Daily also fires on Sundays and month ends whenever the higher rhythm on that evening is
        // not active.
        RythmeBilan.QUOTIDIEN in actifs -> RythmeBilan.QUOTIDIEN
        else -> null
    }

    /** La fenêtre de dates que couvre un bilan au [rythme] donné, le jour [date]. */
    fun fenetre(rythme: RythmeBilan, date: LocalDate): PlageDates = when (rythme) {
        RythmeBilan.QUOTIDIEN -> PlageDates(date, date)
        RythmeBilan.HEBDOMADAIRE -> PlageDates(precedentOuMeme(date, DayOfWeek.MONDAY), date)
        RythmeBilan.MENSUEL -> PlageDates(premierDuMois(date), date)
    }

    /**
     * Les opérations de [toutes] dont le jour civil (dans [zone]) tombe dans
     * la fenêtre de [rythme].
     */
    fun dansLaFenetre(
        rythme: RythmeBilan,
        toutes: List<Operation>,
        aujourdHui: LocalDate,
        zone: TimeZone,
    ): List<Operation> {
        // The window is computed once, not for each operation.
        val fenetre = fenetre(rythme, aujourdHui)
        return toutes.filter {
            // The operation's timestamp is turned into a calendar day in the given zone, so the
            // same instant can fall on different days depending on the zone.
            val jour = Instant.fromEpochMilliseconds(it.dateMillis).toLocalDateTime(zone).date
            fenetre.contient(jour)
        }
    }

    /** Le titre de page du bilan à ce rythme. */
    fun titre(rythme: RythmeBilan): String = when (rythme) {
        RythmeBilan.QUOTIDIEN -> "Bilan du jour"
        RythmeBilan.HEBDOMADAIRE -> "Bilan de la semaine"
        RythmeBilan.MENSUEL -> "Bilan du mois"
    }

    /**
     * La ligne de résumé d'une période : *"3 200 F sorti · 12 500 F entré"*.
     */
    fun resume(entrees: Long, sorties: Long, format: (Long) -> String): String =
        "${format(sorties)} sorti · ${format(entrees)} entré"

    /** Le message d'état vide du bilan, teinté au rythme. */
    fun messageVide(rythme: RythmeBilan): String = when (rythme) {
        RythmeBilan.QUOTIDIEN -> "Une minute suffit pour rattraper votre journée."
        RythmeBilan.HEBDOMADAIRE -> "Rien de noté cette semaine — on repart de zéro demain."
        RythmeBilan.MENSUEL -> "Rien de noté ce mois-ci — le mois qui vient est vierge."
    }

    /** Le titre de l'état vide, teinté au rythme. */
    fun titreVide(rythme: RythmeBilan): String = when (rythme) {
        RythmeBilan.QUOTIDIEN -> "Rien de noté aujourd'hui"
        RythmeBilan.HEBDOMADAIRE -> "Semaine sans note"
        RythmeBilan.MENSUEL -> "Mois sans note"
    }

    /**
     * Le rythme porté par un intent — `null` si ce n'est pas un intent de
     * bilan ou si l'extra est absent ou inconnu.
     */
    fun rythmePour(action: String?, extra: String?): RythmeBilan? {
        // Any other action, or a null one, gives null whatever the extra holds.
        if (action != ACTION) return null
        // The extra must match an enum name exactly, case included. A null or unknown extra
        // matches nothing.
        return RythmeBilan.entries.firstOrNull { it.name == extra }
    }
}

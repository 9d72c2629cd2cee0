package tg.milawe.geze.ui

import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil
import tg.milawe.geze.domain.Arrivee
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.PeriodeEpargne
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.domain.plusJours

/**
 * Libellés de l'écran d'épargne et des notifications.
 *
 * Des fonctions, pas du gabarit : le genre du mot change avec le rythme
 * (*la semaine / la quinzaine*, *le jour / le mois*).
 */
object TextesEpargne {

    /**
     * Ordered January first, because jourMois indexes this list with monthNumber - 1.
     */
    private val MOIS = listOf(
        "janvier", "février", "mars", "avril", "mai", "juin",
        "juillet", "août", "septembre", "octobre", "novembre", "décembre",
    )

    /**
     * Ordered Monday first, to match the ordinal of kotlinx DayOfWeek (MONDAY is 0). Reordering
     * either one shifts every weekday name.
     */
    private val JOURS = listOf("lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche")

    fun nomRythme(r: Rythme): String = when (r) {
        Rythme.JOUR -> "Par jour"
        Rythme.SEMAINE -> "Par semaine"
        Rythme.QUINZAINE -> "Deux fois par mois"
        Rythme.MOIS -> "Par mois"
    }

    /**
     * The first letter is lowered so the label fits mid-sentence, e.g. "par semaine" or "deux fois
     * par mois".
     */
    fun parRythme(r: Rythme): String = nomRythme(r).replaceFirstChar { it.lowercase() }

    /** Le nombre de périodes dans l'unité du rythme (*"3 semaines"*, *"3 mois"*). */
    fun fois(r: Rythme, n: Int): String = when (r) {
        Rythme.JOUR -> pluriel(n, "jour")
        Rythme.SEMAINE -> pluriel(n, "semaine")
        // A quinzaine is counted as a number of deposits ("3 fois"), not as a unit of time.
        Rythme.QUINZAINE -> "$n fois"
        Rythme.MOIS -> "$n mois"
    }

    /**
     * Le détail du rythme. `jourChoisi` n'est consulté que pour `SEMAINE` : sans
     * lui, on prend le jour de la semaine de la date de création.
     */
    fun detailRythme(r: Rythme, creation: LocalDate, jourChoisi: DayOfWeek? = null): String = when (r) {
        Rythme.JOUR -> "Chaque jour"
        // An explicit jourChoisi wins over the weekday of the creation date.
        Rythme.SEMAINE -> "Le " + JOURS[(jourChoisi ?: creation.dayOfWeek).ordinal]
        Rythme.QUINZAINE -> "Le 1er et le 15"
        Rythme.MOIS -> "Le ${quantieme(creation.day)} de chaque mois"
    }

    /** La série tenue : *"8 semaines de suite"*, *"1 mois tenu"* ; *null* sans série. */
    fun serie(r: Rythme, n: Int): String? {
        // Zero and negative counts give null, so corpsRappel only calls this with suite >= 2 and
        // never prints "null".
        if (n <= 0) return null
        if (n == 1) {
            val tenu = if (feminin(r)) "tenue" else "tenu"
            return "1 ${unite(r, 1)} $tenu"
        } else return "$n ${unite(r, n)} de suite"
    }

    /** *"le 1er sur 4"* : le rang dans la série, sur le total. */
    fun rangSur(rang: Int, sur: Int): String = "le ${ordinal(rang)} sur $sur"

    /** *"1re semaine"*, *"1er mois"*, *"3ᵉ jour"*. */
    fun numeroDePeriode(r: Rythme, n: Int): String {
        // Semaine and quinzaine are feminine and take "1re". Jour and mois take "1er".
        val tonnieme = if (n == 1) (if (feminin(r)) "1re" else "1er") else "${n}ᵉ"
        return "$tonnieme ${unite(r, 1)}"
    }

    fun ordinal(n: Int): String = if (n == 1) "1er" else "${n}ᵉ"

    /** *"Aujourd'hui"*, *"Demain"*, puis *"Mercredi 4 janvier"*. */
    fun quand(jour: LocalDate, aujourdhui: LocalDate): String = when (jour) {
        aujourdhui -> "Aujourd'hui"
        aujourdhui.plusJours(1) -> "Demain"
        else -> jourEnLettres(jour)
    }

    fun jourEnLettres(jour: LocalDate): String =
        JOURS[jour.dayOfWeek.ordinal].replaceFirstChar { it.uppercase() } + " " + jourMois(jour)

    fun jourMois(jour: LocalDate): String = "${quantieme(jour.day)} ${MOIS[jour.monthNumber - 1]}"

    fun jourMoisAnnee(jour: LocalDate): String = "${jourMois(jour)} ${jour.year}"

    /** La durée entre deux dates en jours, semaines et mois ; les quantités nulles sont omises. */
    fun durees(creation: LocalDate, fin: LocalDate): String {
        // Each figure measures the whole span on its own, so the parts do not add up. When fin is
        // on or before creation, the day count is omitted.
        val jours = creation.daysUntil(fin)
        val semaines = Epargne.periodes(Rythme.SEMAINE, creation, fin).size
        val mois = Epargne.periodes(Rythme.MOIS, creation, fin).size
        val morceaux = listOfNotNull(
            pluriel(jours, "jour").takeIf { jours > 0 },
            pluriel(semaines, "semaine").takeIf { semaines > 0 },
            "$mois mois".takeIf { mois > 0 },
        )
        return morceaux.joinToString(", ")
    }

    /** La date d'arrivée déduite du montant : *"→ Tu y seras le 31 octobre 2027, en 247 semaines."* */
    fun reponseALEnvers(montant: Long, r: Rythme, arrivee: Arrivee?): String = when {
        arrivee != null ->
            "→ Tu y seras le ${jourMoisAnnee(arrivee.date)}, en ${fois(r, arrivee.versements)}."
        // A positive amount with no arrival date means the deposits are too small to ever reach
        // the goal.
        montant > 0 -> "C'est trop peu pour y arriver : mets un peu plus."
        else -> "Tape ce que tu peux épargner : Gézé te dit quand tu y seras."
    }

    /**
     * Le titre d'une notification de rappel : le nom tutoyé quand il commence
     * par un possessif, sinon entre guillemets.
     */
    fun titreRappel(nom: String): String {
        val tutoye = tutoye(nom)
        // Non-breaking spaces keep the guillemets on the same line as the name.
        return "C'est le jour de " + (tutoye ?: "«\u00a0${nom.trim()}\u00a0»")
    }

    private val POSSESSIFS = listOf(
        "ma " to "ta ", "mon " to "ton ", "mes " to "tes ",
    )

    /**
     * *"mon bus"* → *"ton bus"*, *"ma moto"* → *"ta moto"*, *"mes
     * économies"* → *"tes économies"* ; *null* sans possessif.
     */
    private fun tutoye(nom: String): String? {
        val tete = nom.trim()
        // Only the matching is case-insensitive. The rest of the name keeps its original case, so
        // "Mon Vélo" becomes "ton Vélo". Every prefix ends with a space, so a name like "monnaie"
        // is not matched.
        val etoile = tete.lowercase(Locale.ROOT)
        return POSSESSIFS.firstNotNullOfOrNull { (de, vers) ->
            if (etoile.startsWith(de) && tete.length > de.length)
                vers + tete.substring(de.length)
            else null
        }
    }

    /** Le mot après le montant épargné, accordé au pluriel au-delà de 1. */
    fun apresMontantEpargne(montant: Long): String = if (montant > 1) "épargnés" else "épargné"

    /**
     * Le titre d'une période ratée : ce qui a été versé sur ce qui était prévu,
     * ou, sans montants, la date qui ne tient plus.
     */
    fun titreRetard(
        r: Rythme,
        verse: Long?,
        prevu: Long?,
        fin: LocalDate,
        format: (Long) -> String,
    ): String = if (verse != null && prevu != null) {
        // A zero or negative deposit is worded as no deposit at all.
        if (verse <= 0) "${periodeTerminee(r)} sans versement."
        else "${periodeTerminee(r)} à ${format(verse)} sur ${format(prevu)}."
    } else {
        "Ta date du ${jourMois(fin)} ne tient plus."
    }

    private fun periodeTerminee(r: Rythme): String = when (r) {
        Rythme.JOUR -> "La journée s'est terminée"
        Rythme.SEMAINE -> "La semaine s'est terminée"
        Rythme.QUINZAINE -> "La quinzaine s'est terminée"
        Rythme.MOIS -> "Le mois s'est terminé"
    }

    /** La ligne qui suit le titre : les dates de la dernière période, ce qu'il manque, et la suite. */
    fun detailRetard(derniere: PeriodeEpargne?, manque: String): String {
        val rappel = when {
            derniere == null -> "Pour la garder, il manque"
            // A one-day period shows a single date. Within one month only the end date names the
            // month, e.g. "Du 3 au 9 mars".
            derniere.debut == derniere.fin -> "Le ${jourMois(derniere.fin)}. Il manque"
            derniere.debut.month == derniere.fin.month ->
                "Du ${quantieme(derniere.debut.day)} au ${jourMois(derniere.fin)}. Il manque"
            else -> "Du ${jourMois(derniere.debut)} au ${jourMois(derniere.fin)}. Il manque"
        }
        return "$rappel $manque — ça arrive. On choisit ensemble :"
    }

    /**
     * The 3 here must stay equal to the 3 in detailRattraper and encartRattraper.
     */
    fun titreRattraper(r: Rythme): String = "Rattraper sur 3 ${unite(r, 3)}"

    fun detailRattraper(montantRattrapage: String, montant: String, r: Rythme, fin: LocalDate): String {
        // Jour and mois are masculine, the other rhythms feminine. This mirrors feminin().
        val prochains = if (r == Rythme.JOUR || r == Rythme.MOIS) "prochains" else "prochaines"
        return "$montantRattrapage les 3 $prochains ${unite(r, 3)}, puis $montant. " +
            "Tu gardes ta date du ${jourMois(fin)}."
    }

    /** La formule change avec le nombre : *"d'un mois"*, pas *"de 1 mois"*. */
    fun titreRepousser(r: Rythme, n: Int): String = "Repousser ma date " + if (n == 1) when (r) {
        Rythme.JOUR -> "d'un jour"
        Rythme.SEMAINE -> "d'une semaine"
        Rythme.QUINZAINE -> "d'une quinzaine"
        Rythme.MOIS -> "d'un mois"
    } else "de $n ${unite(r, n)}"

    fun detailRepousser(montant: String, nom: String, nouvelle: LocalDate, fin: LocalDate): String {
        // Le nom n'est repris que s'il peut être tutoyé.
        val tu = tutoye(nom)?.let { "Tu auras $it" } ?: "Tu y seras"
        return "Toujours $montant. $tu le ${jourMois(nouvelle)} au lieu du ${jourMois(fin)}."
    }

    fun confirmeRattraper(montant: String, jusquau: LocalDate): String =
        "C'est noté : $montant jusqu'au ${jourMois(jusquau)}."

    fun confirmeRepousser(nouvelle: LocalDate): String =
        "C'est noté : ta nouvelle date est le ${jourMois(nouvelle)}."

    const val TITRE_REPOUSSER = "Repousser la date"

    /** Quand le rappel tombe : le détail du rythme, à 18 h. */
    fun quandRappel(r: Rythme, creation: LocalDate): String =
        detailRythme(r, creation) + ", à 18\u00a0h"

    /** La période manquée : *"UNE SEMAINE MANQUÉE"*, *"5 SEMAINES MANQUÉES"*. */
    fun periodesManquees(r: Rythme, n: Int): String = if (n <= 1) when (r) {
        Rythme.JOUR -> "UN JOUR MANQUÉ"
        Rythme.SEMAINE -> "UNE SEMAINE MANQUÉE"
        Rythme.QUINZAINE -> "UNE QUINZAINE MANQUÉE"
        Rythme.MOIS -> "UN MOIS MANQUÉ"
    } else when (r) {
        Rythme.JOUR -> "$n JOURS MANQUÉS"
        Rythme.SEMAINE -> "$n SEMAINES MANQUÉES"
        Rythme.QUINZAINE -> "$n QUINZAINES MANQUÉES"
        Rythme.MOIS -> "$n MOIS MANQUÉS"
    }

    /** *"400\u00a0FCFA par semaine · la date ne bouge pas"*. */
    fun sousRattraper(montantRattrapage: String, r: Rythme): String =
        "$montantRattrapage par ${unite(r, 1)} · la date ne bouge pas"

    fun sousRepousser(montant: String, r: Rythme, nouvelle: LocalDate): String =
        "$montant par ${unite(r, 1)} · avant le ${jourMoisAnnee(nouvelle)}"

    /** *"Les 3 prochaines semaines passent à 400\u00a0FCFA, puis tu reprends à 200\u00a0FCFA."* */
    fun encartRattraper(montantRattrapage: String, montant: String, r: Rythme): String {
        val les = if (r == Rythme.JOUR || r == Rythme.MOIS) "prochains" else "prochaines"
        return "Les 3 $les ${unite(r, 3)} passent à $montantRattrapage, puis tu reprends à $montant."
    }

    fun encartRepousser(montant: String, r: Rythme, nom: String, n: Int): String {
        val tuVas = tutoye(nom)?.let {
            // The verb takes the plural with "tes", e.g. "tes économies arrivent".
            val durant = if (it.startsWith("tes ")) "arrivent" else "arrive"
            "$it $durant"
        } ?: "ton objectif arrive"
        val decale = if (n == 1) when (r) {
            Rythme.JOUR -> "un jour"
            Rythme.SEMAINE -> "une semaine"
            Rythme.QUINZAINE -> "une quinzaine"
            Rythme.MOIS -> "un mois"
        } else "$n ${unite(r, n)}"
        return "Tu gardes $montant par ${unite(r, 1)} ; $tuVas $decale plus tard."
    }

    const val TITRE_RAPPEL_PLUSIEURS = "C'est le jour d'épargner"

    const val RAPPEL_VERROUILLE = "Déverrouille pour voir."

    /** Une ligne par objectif : son nom et son montant (*"Vélo\u00a0: 20\u00a0000\u00a0FCFA"*). */
    fun corpsRappelPlusieurs(lignes: List<Pair<String, String>>): String =
        lignes.joinToString(" · ") { (nom, m) -> "$nom\u00a0: $m" }

    /** La part bornée entre 0 et 1, en pourcentage arrondi. */
    fun pourcent(part: Float): String = "${(part.coerceIn(0f, 1f) * 100).roundToInt()}\u00a0%"

    fun cettePeriode(r: Rythme): String = when (r) {
        Rythme.JOUR -> "Aujourd'hui"
        Rythme.SEMAINE -> "Cette semaine"
        Rythme.QUINZAINE -> "Cette quinzaine"
        Rythme.MOIS -> "Ce mois-ci"
    }

    fun periodeTenue(r: Rythme): String = when (r) {
        Rythme.JOUR -> "La journée est tenue."
        Rythme.SEMAINE -> "La semaine est tenue."
        Rythme.QUINZAINE -> "La quinzaine est tenue."
        Rythme.MOIS -> "Le mois est tenu."
    }

    /** Le corps du rappel ; la série n'est citée qu'à partir de 2. */
    fun corpsRappel(montant: String, r: Rythme, suite: Int): String {
        // Lowered so it reads mid-sentence, e.g. "200 FCFA à épargner cette semaine."
        val période = cettePeriode(r).replaceFirstChar { it.lowercase() }
        val base = "$montant à épargner $période."
        return if (suite >= 2) "$base Tu en es à ${serie(r, suite)}." else base
    }

    private fun feminin(r: Rythme) = r == Rythme.SEMAINE || r == Rythme.QUINZAINE

    fun unite(r: Rythme, n: Int) = when (r) {
        Rythme.JOUR -> if (n > 1) "jours" else "jour"
        Rythme.SEMAINE -> if (n > 1) "semaines" else "semaine"
        Rythme.QUINZAINE -> if (n > 1) "quinzaines" else "quinzaine"
        // "mois" is the same in singular and plural.
        Rythme.MOIS -> "mois"
    }

    /** *"1er"* / *"31"* : le jour du mois. */
    private fun quantieme(jour: Int) = if (jour == 1) "1er" else jour.toString()

    /**
     * The plural starts at 2, so counts of 0 and 1 stay singular ("0 jour", "1 jour").
     */
    private fun pluriel(n: Int, mot: String) = if (n > 1) "$n ${mot}s" else "$n $mot"
}

package tg.milawe.geze.domain

import kotlin.time.Instant
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.daysUntil
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Les calculs de l'épargne, en pur Kotlin (aucune dépendance plateforme) — donc testables en isolé.
 *
 * Modèle : un objectif d'épargne a une date de création (sa 1ʳᵉ période), un rythme et une date de fin. Les
 * périodes (jour, semaine, quinzaine, mois) sont calées sur le calendrier.
 * Tout est en entiers (F CFA).
 */
object Epargne {

    /** Plafond de sécurité des boucles. */
    private const val PLAFOND = 5490

    /**
     * Période [début..fin] contenant le jour donné, selon le rythme. Quinzaine : les moitiés du mois.
     */
    fun periodeDe(rythme: Rythme, jour: LocalDate): PeriodeEpargne = when (rythme) {
        Rythme.JOUR -> PeriodeEpargne(jour, jour)
        Rythme.SEMAINE -> {
            val lundi = precedentOuMeme(jour, DayOfWeek.MONDAY)
            PeriodeEpargne(lundi, plusJours(lundi, 6))
        }
        Rythme.QUINZAINE ->
            if (jour.day < 15) PeriodeEpargne(premierDuMois(jour), LocalDate(jour.year, jour.month, 14))
            else PeriodeEpargne(LocalDate(jour.year, jour.month, 15), dernierDuMois(jour))
        Rythme.MOIS -> PeriodeEpargne(premierDuMois(jour), dernierDuMois(jour))
    }

    fun suivante(rythme: Rythme, periode: PeriodeEpargne): PeriodeEpargne =
        periodeDe(rythme, plusJours(periode.fin, 1))

    /** Périodes depuis celle de la création, tant qu'elles se terminent avant [fin]. Vide s'il n'y en a aucune. */
    fun periodes(rythme: Rythme, creation: LocalDate, fin: LocalDate): List<PeriodeEpargne> {
        val resultat = mutableListOf<PeriodeEpargne>()
        var periode = periodeDe(rythme, creation)
        // A period that ends on or after fin is left out. For example, monthly from Jan 10 to Mar
        // 31 counts only January and February. PLAFOND bounds long spans.
        while (periode.fin < fin && resultat.size < PLAFOND) {
            resultat += periode
            periode = suivante(rythme, periode)
        }
        return resultat
    }

    /**
     * Jour (proposé) du rappel d'une période. Jour et quinzaine : son 1ᵉʳ jour. Semaine : le même jour de la
     * semaine que la création. Mois : le même jour du mois que la création (borné à la longueur du mois).
     * On ne rappelle jamais avant la création.
     */
    fun jourDeRappel(rythme: Rythme, periode: PeriodeEpargne, creation: LocalDate): LocalDate {
        val propose = when (rythme) {
            Rythme.JOUR, Rythme.QUINZAINE -> periode.debut
            // isoDayNumber runs from 1 (Monday) to 7 (Sunday), so this adds 0 to 6 days to the
            // Monday.
            Rythme.SEMAINE -> plusJours(periode.debut, creation.dayOfWeek.isoDayNumber - 1)
            // A creation on the 31st gives the 28th or 29th in February.
            Rythme.MOIS -> LocalDate(
                periode.debut.year, periode.debut.month,
                minOf(creation.day, longueurDuMois(periode.debut)),
            )
        }
        // The reminder never falls before the creation day, for example when the first daily or
        // half-month period starts earlier.
        return maxOf(propose, creation)
    }

    /** La [rang]-ième période (1 = première contenant la création). */
    private fun periodeNumero(rythme: Rythme, creation: LocalDate, rang: Int): PeriodeEpargne {
        var periode = periodeDe(rythme, creation)
        // A rank below 1 repeats zero times and gives the first period.
        repeat(rang - 1) { periode = suivante(rythme, periode) }
        return periode
    }

    // --- Plan (tontine) ---

    /** Arrondi à la centaine supérieure (multiples de 100 F). */
    fun arrondi(montant: Long): Long = if (montant <= 0) 0 else ((montant + 99) / 100) * 100

    /** Plafond entier : ⌈a / b⌉. */
    private fun plafond(a: Long, b: Long): Long = (a + b - 1) / b

    /**
     * Plan sur [total] et le nombre de périodes disponibles (entre [creation] et [fin]).
     * Le forfait est arrondi à la centaine ; `versements` est le nombre de versements nécessaires à ce forfait,
     * le dernier versant le reste, et `arrivee` est le jour de rappel de la période du dernier versement.
     * null si rien à faire (total non positif ou aucune période).
     */
    fun plan(total: Long, rythme: Rythme, creation: LocalDate, fin: LocalDate): PlanEpargne? {
        if (total <= 0) return null
        // No period before fin means there is no plan.
        val depart = periodes(rythme, creation, fin).size.takeIf { it > 0 } ?: return null
        // For example, a total of 10 000 over 3 periods gives ⌈10 000/3⌉ = 3 334, rounded up to 3
        // 400. That needs 3 payments, with a last one of 10 000 − 2·3 400 = 3 200.
        val montant = arrondi(plafond(total, depart.toLong()))
        // Rounding up can make the number of payments smaller than the number of periods. For
        // example, 1 000 over 12 periods gives 100 per payment, so only 10 payments.
        val versements = plafond(total, montant).toInt()
        val derniere = jourDeRappel(rythme, periodeNumero(rythme, creation, versements), creation)
        // The last payment is between 1 and montant and settles the rest.
        val dernier = total - (versements - 1) * montant
        return PlanEpargne(rythme, depart, montant, versements, dernier, derniere)
    }

    /** Un plan par rythme (jour → mois), sans ceux qui sont impossibles. */
    fun quatrePlans(total: Long, creation: LocalDate, fin: LocalDate): List<PlanEpargne> =
        Rythme.entries.mapNotNull { rythme -> plan(total, rythme, creation, fin) }

    /**
     * À l'envers : combien de versements de [montant] pour atteindre [total], et le jour de rappel du dernier.
     * null si le total ou le montant n'est pas positif, ou si le nombre de versements dépasse le plafond.
     */
    fun aLEnvers(total: Long, rythme: Rythme, creation: LocalDate, montant: Long): Arrivee? {
        if (total <= 0 || montant <= 0) return null
        val versements = plafond(total, montant)
        // The count is checked before the conversion to Int and before walking the periods.
        if (versements > PLAFOND) return null
        val nombre = versements.toInt()
        val derniere = jourDeRappel(rythme, periodeNumero(rythme, creation, nombre), creation)
        return Arrivee(nombre, derniere)
    }

    /**
     * Fin à l'envers : début de la période qui suit celle du dernier versement. null si [aLEnvers] l'est.
     */
    fun finALEnvers(total: Long, rythme: Rythme, creation: LocalDate, montant: Long): LocalDate? {
        val arrivee = aLEnvers(total, rythme, creation, montant) ?: return null
        val derniere = periodeNumero(rythme, creation, arrivee.versements)
        // This returns the start of the following period, so periodes() up to this date still
        // includes the period of the last payment.
        return suivante(rythme, derniere).debut
    }

    /**
     * Indice (0 = première) de la période contenant ce jour, depuis la création, borné par [PLAFOND].
     */
    private fun indexDe(rythme: Rythme, creation: LocalDate, jour: LocalDate): Int {
        var periode = periodeDe(rythme, creation)
        var index = 0
        // A day before the creation gives 0.
        while (periode.fin < jour && index < PLAFOND) {
            periode = suivante(rythme, periode)
            index++
        }
        return index
    }

    /**
     * Écart entre ce qui est versé dans la période en cours et le forfait du plan.
     * Atteint → la cible est tenue. Moins que le forfait → le manque, à verser avant la fin de cette période.
     * Le forfait juste → Juste. Plus → l'excédent, la prochaine arrivée possible au même forfait, et le forfait
     * qui suffirait pour arriver à la date prévue.
     */
    fun ecart(plan: PlanEpargne, total: Long, creation: LocalDate, aujourdhui: LocalDate, epargneAvant: Long, verseCettePeriode: Long): Ecart =
        ecartDe(plan.rythme, plan.montant, plan.versements, plan.arrivee, total, creation, aujourdhui, epargneAvant, verseCettePeriode)

    private fun ecartDe(
        rythme: Rythme, montant: Long, dernierRang: Int, arrivee: LocalDate,
        total: Long, creation: LocalDate, aujourdhui: LocalDate, epargneAvant: Long, verseCettePeriode: Long,
    ): Ecart {
        // Reaching the total is checked first, so a smaller final payment counts as reaching the
        // goal and not as a shortfall.
        if (epargneAvant + verseCettePeriode >= total) return Ecart.Atteint
        if (verseCettePeriode < montant) {
            return Ecart.Moins(montant - verseCettePeriode, periodeDe(rythme, aujourdhui).fin)
        }
        if (verseCettePeriode == montant) return Ecart.Juste
        val restante = total - epargneAvant - verseCettePeriode
        // premierRang is the rank of the current period. The suggested amount spreads what remains
        // over the ranks left before the last one, using at least 1 so there is no division by
        // zero.
        val versementsRestants = plafond(restante, montant).toInt()
        val premierRang = indexDe(rythme, creation, aujourdhui) + 1
        val prochaine = jourDeRappel(rythme, periodeNumero(rythme, creation, premierRang + versementsRestants), creation)
        return Ecart.Plus(verseCettePeriode - montant, arrivee, minOf(prochaine, arrivee), arrondi(plafond(restante, (dernierRang - premierRang).coerceAtLeast(1).toLong())))
    }

    /**
     * Écart qu'un nouveau versement de [montant] produirait aujourd'hui sur un objectif, compte tenu des
     * versements [avant]. Atteint si l'objectif n'a plus de prochain versement attendu.
     */
    fun apresVersement(objectif: Objectif, avant: List<Versement>, montant: Long, aujourdhui: LocalDate, fuseau: TimeZone): Ecart {
        val situation = situation(objectif, avant, aujourdhui, fuseau)
        // Having no next expected payment means nothing remains to save.
        val prochain = situation.prochain ?: return Ecart.Atteint
        val periode = periodeDe(objectif.rythme, aujourdhui)
        val deja = avant.filter {
            it.objectifId == objectif.id && it.supprimeLe == null && it.montant > 0 &&
                jourDe(it, fuseau) in periode.debut..periode.fin
        }.sumOf { it.montant }
        // Payments of this period are taken out of epargneAvant and put into verseCettePeriode
        // together with the new amount, so nothing is counted twice.
        return ecartDe(
            objectif.rythme, prevuDans(objectif, periode), prochain.sur, jourDuRang(objectif, prochain.sur),
            objectif.cible, objectif.creation, aujourdhui,
            epargneAvant = situation.deCote - deja,
            verseCettePeriode = deja + montant,
        )
    }

    /** Jour (proposé) de la [rang]-ième période depuis la création. */
    fun jourDuRang(objectif: Objectif, rang: Int): LocalDate =
        jourDeRappel(objectif.rythme, periodeNumero(objectif.rythme, objectif.creation, rang.coerceIn(1, PLAFOND)), objectif.creation)

    /**
     * Grille de la courbe, période par période depuis le début, jusqu'au rang du prochain versement attendu
     * (ou, sans prochain versement, jusqu'à la dernière période où l'on a versé).
     */
    fun grille(objectif: Objectif, versements: List<Versement>, aujourdhui: LocalDate, fuseau: TimeZone): List<CasePeriode> {
        val rythme = objectif.rythme
        val versesParPeriode = versements
            .filter { it.objectifId == objectif.id && it.supprimeLe == null && it.montant > 0 }
            .map { jourDe(it, fuseau) to it.montant }
        val situationActuelle = situation(objectif, versements, aujourdhui, fuseau)
        val indexActuelle = indexDe(rythme, objectif.creation, aujourdhui)
        // Without a next payment, the grid runs up to the last period that has a payment, or up to
        // the current period if there are none.
        val durees = situationActuelle.prochain?.sur
            ?: ((versesParPeriode.maxOfOrNull { indexDe(rythme, objectif.creation, it.first) } ?: indexActuelle) + 1)

        val resultat = mutableListOf<CasePeriode>()
        var periode = periodeDe(rythme, objectif.creation)
        for (index in 0 until minOf(durees, PLAFOND)) {
            val verse = versesParPeriode.filter { jourDe -> jourDe.first in periode.debut..periode.fin }.sumOf { it.second }
            val case = when {
                // A held period shows as held even in the past. After that, the last cell is held
                // when the goal has no next payment.
                verse >= prevuDans(objectif, periode) -> CasePeriode.TENUE
                situationActuelle.prochain == null && index == durees - 1 -> CasePeriode.TENUE
                index < indexActuelle -> CasePeriode.MANQUEE
                index == indexActuelle -> CasePeriode.EN_COURS
                else -> CasePeriode.A_VENIR
            }
            resultat += case
            periode = suivante(rythme, periode)
        }
        return resultat
    }

    // --- Création d'un objectif ---

    /**
     * Crée un objectif d'épargne, ou null si la saisie ne tient pas (nom vide, déjà négatif, pas de plan possible,
     * ou montant choisi non positif ou trop petit pour finir dans les périodes du plan). Sans [montant], c'est le
     * forfait du plan. Avec [cadenas], l'objectif est verrouillé jusqu'à [fin].
     */
    fun creer(
        id: String, nom: String, dessin: String, cible: Long, deja: Long, creation: LocalDate, fin: LocalDate,
        rythme: Rythme, lieu: LieuEpargne, compteId: String?, cadenas: Boolean,
        temoinNom: String?, temoinNumero: String?,
        maintenant: Long, photo: String? = null, montant: Long? = null,
    ): Objectif? {
        // The return inside ifEmpty leaves creer with null when the trimmed name is empty.
        val nomNet = nom.trim().ifEmpty { return null }
        if (deja < 0) return null
        val reste = cible - deja
        // plan() refuses a non-positive remainder, so a deja at or above the target is rejected
        // here.
        val plan = plan(reste, rythme, creation, fin) ?: return null
        // A chosen amount must finish within the plan's periods. For example, 10 000 left over 3
        // periods with 3 000 per payment needs 4 payments, so it is rejected.
        if (montant != null && (montant <= 0 || plafond(reste, montant) > plan.periodes)) return null
        return Objectif(
            id = id, nom = nomNet, dessin = dessin, photo = photo, cible = cible, deja = deja,
            creation = creation, fin = fin, rythme = rythme, montant = montant ?: plan.montant, serieDepuis = creation,
            lieu = lieu, compteId = compteId, cadenasJusquau = if (cadenas) fin else null,
            temoinNom = temoinNom?.trim()?.takeIf { it.isNotEmpty() },
            temoinNumero = temoinNumero?.trim()?.takeIf { it.isNotEmpty() },
            creeLe = maintenant, modifieLe = maintenant,
        )
    }

    // --- Rattrapage / retard ---

    /** Nombre de périodes sur lesquelles un rattrapage répartit le manque. */
    const val PERIODES_RATTRAPAGE = 3

    /** Montant remonté pour rattraper [manque] sur [surPeriodes] périodes, arrondi à la centaine supérieure. */
    fun rattraper(montant: Long, manque: Long, surPeriodes: Int): Long =
        montant + arrondi(plafond(manque, surPeriodes.coerceAtLeast(1).toLong()))

    /** Combien de versements au montant courant il faudrait pour rattraper [manque] (0 s'il n'y a rien à rattraper). */
    fun periodesARajouter(manque: Long, montant: Long): Int =
        if (manque <= 0 || montant <= 0) 0 else plafond(manque, montant).toInt()

    /** Jour d'arrivée repoussé de [periodes] périodes, sur la grille du rythme — borné pour ne pas boucler dans le vide. */
    fun repousser(creation: LocalDate, fin: LocalDate, rythme: Rythme, periodes: Int): LocalDate {
        if (periodes <= 0) return fin
        var arrivee = when (rythme) {
            Rythme.JOUR -> plusJours(fin, periodes)
            Rythme.SEMAINE -> plusSemaines(fin, periodes)
            // Fourteen days, the shortest half-month, keeps the estimate from going too far, and
            // the loop below corrects it.
            Rythme.QUINZAINE -> plusJours(fin, periodes * 14)
            Rythme.MOIS -> plusMois(fin, periodes)
        }
        val cible = periodes(rythme, creation, fin).size + periodes
        var essais = 0
        // The first guess is then moved forward one day at a time until the span holds the target
        // number of periods, bounded by PLAFOND tries.
        while (periodes(rythme, creation, arrivee).size < cible && essais < PLAFOND) {
            arrivee = plusJours(arrivee, 1); essais++
        }
        return arrivee
    }

    // --- Série, rappels, défis ---

    /**
     * Série de régularité : périodes tenues d'affilée (de la plus récente vers le début). Une période EN COURS
     * incomplète ne casse pas la série : on la saute, on regarde la précédente.
     */
    fun serie(tenues: List<PeriodeTenue>): Int {
        if (tenues.isEmpty()) return 0
        var compte = 0
        val dernieres = tenues.last()
        // If the latest period falls short, it is skipped and not treated as breaking the series.
        // For example, held, held, short gives 2, while held, short, held gives 1.
        if (dernieres.verse >= dernieres.prevu) compte++
        for (periode in tenues.dropLast(1).asReversed()) {
            if (periode.verse >= periode.prevu) compte++ else break
        }
        return compte
    }

    /** Jours restants jusqu'à une échéance (selon le calendrier civil), sans négatif. */
    fun joursRestants(aujourdhui: LocalDate, jusquau: LocalDate): Int = aujourdhui.daysUntil(jusquau).coerceAtLeast(0)

    /** Défi « 52 semaines » : montant (en F CFA) de la semaine [semaine] : 100 F la 1ʳᵉ, 200 F la 2ᵉ… */
    fun defi52(semaine: Int): Long = semaine.coerceIn(0, 52) * 100L

    /** Défi « 30 jours » : 500 F pour chacun des jours 1 à 30, 0 sinon. */
    fun defi30(jour: Int): Long = if (jour in 1..30) 500L else 0L

    /** Total de fin du défi « 52 semaines » = Σ k·100 = 137 800 F. */
    const val TOTAL_DEFI_52 = 137800L

    /** Total de fin du défi « 30 jours » = 15 000 F (30 jours × 500 F). */
    const val TOTAL_DEFI_30 = 15000L

    /** Cumul « de côté » d'un objectif : déjà + versements. */
    fun deCote(objectif: Objectif, versements: List<Versement>): Long =
        objectif.deja + versements.filter { it.objectifId == objectif.id && it.supprimeLe == null }.sumOf { it.montant }

    /**
     * Forfait tenu sur une période donnée : le rattrapage en cours s'il la recouvre, sinon le montant courant.
     */
    private fun prevuDans(objectif: Objectif, periode: PeriodeEpargne): Long {
        val rattrapage = objectif.rattrapage
        return if (rattrapage != null && periode.debut <= rattrapage.jusquau && periode.fin >= rattrapage.depuis) {
            rattrapage.montant
        } else {
            objectif.montant
        }
    }

    /**
     * Bilan pour l'écran Suivi : déjà de côté, reste, série, et prochain versement attendu
     * (avec le rang de ce versement et le dernier, [Prochain]).
     */
    fun situation(objectif: Objectif, versements: List<Versement>, aujourdhui: LocalDate, fuseau: TimeZone): Situation {
        val passes = versements.filter { it.objectifId == objectif.id && it.supprimeLe == null }
        // Withdrawals have negative amounts and lower this total, but they are left out of the
        // per-period sums below.
        val deCote = objectif.deja + passes.sumOf { it.montant }
        val reste = (objectif.cible - deCote).coerceAtLeast(0)
        val vraisVersements = passes.filter { it.montant > 0 }
        val versementsAvecJour = vraisVersements.map { jourDe(it, fuseau) to it.montant }
        fun versePeriode(periode: PeriodeEpargne) = versementsAvecJour.filter { it.first in periode.debut..periode.fin }.sumOf { it.second }
        val rythme = objectif.rythme
        val indexAujourdhui = indexDe(rythme, objectif.creation, aujourdhui)

        // Série : périodes du début de la série jusqu'à la période EN COURS incluse (numéro de période courante = indexAujourdhui + 1).
        val courante = periodeNumero(rythme, objectif.creation, indexAujourdhui + 1)
        val tenues = mutableListOf<PeriodeTenue>()
        var periode = periodeDe(rythme, objectif.serieDepuis)
        // The series runs from serieDepuis up to and including the current period.
        while (periode.debut <= courante.debut && tenues.size < PLAFOND) {
            tenues += PeriodeTenue(prevuDans(objectif, periode), versePeriode(periode))
            periode = suivante(rythme, periode)
        }

        val prochain = if (reste == 0L) {
            null
        } else {
            // Période EN COURS : si elle est déjà tenue, c'est la suivante qui attend sa participation.
            val enCours = periodeNumero(rythme, objectif.creation, indexAujourdhui + 1)
            val prevuEnCours = prevuDans(objectif, enCours)
            val versePrime = versePeriode(enCours)
            // If the current period is already held, the next payment belongs to the following
            // period, with rank index+2.
            val (cible, sur, montant) = if (versePrime >= prevuEnCours) {
                val suivante = suivante(rythme, enCours)
                Triple(suivante, indexAujourdhui + 2, prevuDans(objectif, suivante))
            } else {
                Triple(enCours, indexAujourdhui + 1, prevuEnCours - versePrime)
            }
            // The periods after the target one are assumed to be paid at their expected amount,
            // starting from what remains after this payment.
            val dernier = rangDuDernier(objectif, sur, cible, reste - montant)
            Prochain(jourDeRappel(rythme, cible, objectif.creation), minOf(montant, reste), sur, dernier)
        }

        return Situation(deCote = deCote, reste = reste, serie = serie(tenues), prochain = prochain)
    }

    /**
     * Rappels à envoyer ce [jour] : les objectifs actifs dont le prochain versement attendu tombe ce jour-là.
     * Triés par date de création.
     */
    fun aRappelerLe(objectifs: List<Objectif>, versements: List<Versement>, jour: LocalDate, fuseau: TimeZone): List<ARappeler> =
        objectifs.filter { it.supprimeLe == null && it.atteintLe == null }
            .sortedBy { it.creeLe }
            .mapNotNull { objectif ->
                val situation = situation(objectif, versements, jour, fuseau)
                val prochain = situation.prochain
                if (prochain != null && prochain.jour == jour) ARappeler(objectif, prochain.montant, situation.serie) else null
            }

    /**
     * Jour du rappel : à la semaine, avec un jour [choisi], ce jour-là dans la semaine de [prevu] (jamais avant la
     * création) ; sinon [prevu].
     */
    fun jourDuRappel(prevu: LocalDate, rythme: Rythme, creation: LocalDate, choisi: DayOfWeek?): LocalDate {
        if (rythme != Rythme.SEMAINE || choisi == null) return prevu
        val lundi = precedentOuMeme(prevu, DayOfWeek.MONDAY)
        // With Sunday chosen, this is the Monday plus 6 days, still never before the creation.
        return maxOf(plusJours(lundi, choisi.isoDayNumber - 1), creation)
    }

    /**
     * Rappels à envoyer à l'heure [heure] du [jour], avec le réglage de chaque objectif. Les objectifs déjà
     * rappelés ([dejaFaits]) sont écartés ; un rappel part dans les [FENETRE_RAPPEL] heures qui suivent l'heure
     * de son réglage.
     */
    fun aRappelerA(
        objectifs: List<Objectif>, versements: List<Versement>, jour: LocalDate, heure: Int, fuseau: TimeZone,
        reglages: Map<String, ReglageRappel>, dejaFaits: Set<String> = emptySet(),
    ): List<ARappeler> =
        objectifs.filter { it.supprimeLe == null && it.atteintLe == null && it.id !in dejaFaits }
            .sortedBy { it.creeLe }
            .mapNotNull { objectif ->
                val reglage = reglages[objectif.id] ?: ReglageRappel()
                // With a setting of 18h and FENETRE_RAPPEL 3, hours 18, 19 and 20 qualify.
                // dejaFaits stops a second send inside the window.
                if (!reglage.actif || heure !in reglage.heure until reglage.heure + FENETRE_RAPPEL) return@mapNotNull null
                val situation = situation(objectif, versements, jour, fuseau)
                val prochain = situation.prochain ?: return@mapNotNull null
                if (jourDuRappel(prochain.jour, objectif.rythme, objectif.creation, reglage.jour) != jour) return@mapNotNull null
                ARappeler(objectif, prochain.montant, situation.serie)
            }

    /** Plage des heures de rappel. */
    val HEURES_RAPPEL = 6..21

    /** Largeur de la fenêtre de rappel, en heures. */
    const val FENETRE_RAPPEL = 3

    /** Heure du rappel quotidien ([prochainRappel]). */
    const val HEURE_RAPPEL = 18

    /**
     * Instant (en millisecondes) de la PROCHAINE heure pleine après [maintenantMillis], dans [zone].
     */
    fun prochaineHeurePleine(maintenantMillis: Long, zone: TimeZone): Long {
        val maintenant = Instant.fromEpochMilliseconds(maintenantMillis).toLocalDateTime(zone)
        // The time is truncated to the hour and then one elapsed hour is added, so 14:20 and 14:00
        // both give 15:00.
        return maintenant.date.atTime(maintenant.hour, 0).toInstant(zone).toEpochMilliseconds() + 3_600_000L
    }

    /**
     * Prochain rappel : [HEURE_RAPPEL]h ce jour si elle n'est pas encore passée, sinon demain.
     */
    fun prochainRappel(maintenantMillis: Long, zone: TimeZone): Long {
        val aujourdhui = Instant.fromEpochMilliseconds(maintenantMillis).toLocalDateTime(zone).date
        val rappelAujourdhui = aujourdhui.atTime(HEURE_RAPPEL, 0).toInstant(zone).toEpochMilliseconds()
        // At exactly 18:00 this returns the reminder for the next day.
        if (rappelAujourdhui > maintenantMillis) return rappelAujourdhui
        return plusJours(aujourdhui, 1).atTime(HEURE_RAPPEL, 0).toInstant(zone).toEpochMilliseconds()
    }

    /** Rang du dernier versement, les périodes suivantes étant supposées payées au montant [prevuDans]. */
    private fun rangDuDernier(objectif: Objectif, rang: Int, periode: PeriodeEpargne, restant: Long): Int {
        var r = rang; var p = periode; var rest = restant
        while (rest > 0 && r < PLAFOND) {
            // Subtracting at least 1 on each step keeps the loop moving even when the expected
            // amount is zero or negative. It is also bounded by PLAFOND.
            p = suivante(objectif.rythme, p); r++; rest -= prevuDans(objectif, p).coerceAtLeast(1)
        }
        return r
    }

    /**
     * Retard d'un objectif actif : le prochain versement attendu tombe au-delà des périodes prévues jusqu'à la fin.
     * null si l'objectif est supprimé ou atteint, si un rattrapage court encore, ou s'il n'y a pas de retard.
     * Le manque est celui des dernières périodes passées non tenues (depuis le début de la série) ; sans elles,
     * c'est ce que les périodes restantes ne couvrent plus. Le rattrapage répartit ce manque sur
     * [PERIODES_RATTRAPAGE] périodes à partir de la période en cours ; sinon, la fin est repoussée.
     */
    fun retard(objectif: Objectif, versements: List<Versement>, aujourdhui: LocalDate, fuseau: TimeZone): Retard? {
        if (objectif.supprimeLe != null || objectif.atteintLe != null) return null
        val rattrapageEnCours = objectif.rattrapage
        // A catch-up running through today suppresses a new delay.
        if (rattrapageEnCours != null && rattrapageEnCours.jusquau >= aujourdhui) return null
        val situation = situation(objectif, versements, aujourdhui, fuseau)
        val prochain = situation.prochain ?: return null
        val rythme = objectif.rythme
        val prevues = periodes(rythme, objectif.creation, objectif.fin).size
        // There is no delay while the next expected payment still falls within the planned
        // periods.
        if (prochain.sur <= prevues) return null
        val versementsAvecJour = versements
            .filter { it.objectifId == objectif.id && it.supprimeLe == null && it.montant > 0 }
            .map { jourDe(it, fuseau) to it.montant }
        fun versePeriode(periode: PeriodeEpargne) = versementsAvecJour.filter { it.first in periode.debut..periode.fin }.sumOf { it.second }
        val indexAujourdhui = indexDe(rythme, objectif.creation, aujourdhui)
        val passees = mutableListOf<PeriodeEpargne>()
        var courante = periodeDe(rythme, objectif.creation)
        repeat(indexAujourdhui) {
            passees += courante
            courante = suivante(rythme, courante)
        }
        val indexSerie = indexDe(rythme, objectif.creation, objectif.serieDepuis)

        // Périodes passées non tenues d'affilée, de la plus récente vers le début de la série.
        var manque = 0L
        var periodeManquee: PeriodeEpargne? = null
        var verseManquee = 0L
        var prevuManquee = 0L
        // This walks back from the most recent past period and stops at the first held period or
        // at the start of the series. Only the most recent period is reported as the missed one,
        // but every consecutive shortfall adds to manque.
        for (index in passees.indices.reversed()) {
            if (index < indexSerie) break
            val periode = passees[index]
            val prevu = prevuDans(objectif, periode)
            val verse = versePeriode(periode)
            if (verse >= prevu) break
            if (index == passees.lastIndex) {
                periodeManquee = periode
                prevuManquee = prevu
                verseManquee = verse
            }
            manque += prevu - verse
        }

        // Ce que couvrent encore les périodes prévues, de la période en cours à la fin, moins ce qui y est déjà versé.
        var couvert = -versePeriode(courante)
        var periode = courante
        for (i in indexAujourdhui until prevues) {
            couvert += prevuDans(objectif, periode)
            periode = suivante(rythme, periode)
        }
        // The reste is at least 1 here, because situation gives no prochain when nothing is left,
        // so coerceIn(1, reste) always has a valid range. Without a missed period, the amount is
        // what the remaining planned periods no longer cover.
        val aRattraper = (if (manque <= 0) situation.reste - couvert else manque).coerceIn(1L, situation.reste)
        var finRattrapage = courante
        // The catch-up covers the current period plus the two after it, PERIODES_RATTRAPAGE in
        // all.
        repeat(PERIODES_RATTRAPAGE - 1) { finRattrapage = suivante(rythme, finRattrapage) }
        val rattrapage = Rattrapage(rattraper(objectif.montant, aRattraper, PERIODES_RATTRAPAGE), courante.debut, finRattrapage.fin)
        // The end moves back by whichever is larger: the periods needed to pay the shortfall at
        // the current amount, or how far the next expected rank already runs past the planned
        // periods.
        val aRajouter = maxOf(periodesARajouter(aRattraper, objectif.montant), prochain.sur - prevues)
        return Retard(
            periodeManquee, verseManquee, prevuManquee, aRattraper, rattrapage,
            repousser(objectif.creation, objectif.fin, rythme, aRajouter), aRajouter,
        )
    }

    /** Montant du versement pour garder la date voulue, calé sur le reste à payer et le rythme choisi. */
    fun montantPourGarderLaDate(objectif: Objectif, versements: List<Versement>, aujourdhui: LocalDate, fuseau: TimeZone): Long {
        val situation = situation(objectif, versements, aujourdhui, fuseau)
        if (situation.reste <= 0) return objectif.montant
        // Prochain rappel après la fin de la période en cours (elle est déjà tenue) :
        // on répartit à partir de la période suivante.
        val periodeEnCours = periodeDe(objectif.rythme, aujourdhui)
        val prochain = situation.prochain
        // When the next reminder falls after the current period, that period is already held, so
        // the spreading starts the day after it ends.
        val depart = if (prochain != null && prochain.jour > periodeEnCours.fin) plusJours(periodeEnCours.fin, 1) else aujourdhui
        return plan(situation.reste, objectif.rythme, depart, objectif.fin)?.montant ?: objectif.montant
    }

    /** Jour du premier retrait fait avant la fin du cadenas, s'il y en a un. */
    fun casseLe(objectif: Objectif, versements: List<Versement>, fuseau: TimeZone): LocalDate? {
        val fin = objectif.cadenasJusquau ?: return null
        // Withdrawals are the negative amounts. Only those strictly before the lock's end count.
        return versements.filter {
            it.objectifId == objectif.id && it.supprimeLe == null && it.montant < 0
        }.map { jourDe(it, fuseau) }.filter { it < fin }.minOrNull()
    }

    /**
     * Départ après une casse : début de la période qui suit celle contenant [jour].
     */
    fun departApresCasse(rythme: Rythme, jour: LocalDate): LocalDate =
        suivante(rythme, periodeDe(rythme, jour)).debut

    /**
     * The day depends on the time zone, so a payment near midnight can land in a different period.
     */
    private fun jourDe(versement: Versement, fuseau: TimeZone): LocalDate =
        Instant.fromEpochMilliseconds(versement.dateMillis).toLocalDateTime(fuseau).date

    // --- Photos ---

    /**
     * Reprend la photo locale d'un objectif fusionné qui n'en a pas.
     */
    fun garderLesPhotos(fusionnes: List<Objectif>, locaux: List<Objectif>): List<Objectif> {
        // If several local entries share an id, toMap keeps the last photo.
        val parId = locaux.mapNotNull { local -> local.photo?.let { local.id to it } }.toMap()
        return fusionnes.map { fusionne ->
            if (fusionne.photo != null) {
                fusionne
            } else {
                val photo = parId[fusionne.id] ?: return@map fusionne
                fusionne.copy(photo = photo)
            }
        }
    }
}

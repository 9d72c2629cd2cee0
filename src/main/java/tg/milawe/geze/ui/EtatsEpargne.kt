package tg.milawe.geze.ui

import kotlinx.datetime.LocalDate

import tg.milawe.geze.domain.CasePeriode
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.Rythme

/**
 * Steps 0 and 1 only need a name; from step 2 on, the full check in pourquoiPasEncore applies.
 */
fun refusDeLEtape(b: BrouillonObjectif, creation: LocalDate, etape: Int): String? =
    if (etape <= 1) (if (b.nom.isBlank()) "Donne un nom à ton objectif." else null)
    else pourquoiPasEncore(b, creation)

/** Le nom qu'on suggère à un dessin, tant que tu ne l'as pas changé toi-même. */
fun nomPropose(dessin: String): String = when (dessin) {
    "telephone" -> "Mon téléphone"
    "ordinateur" -> "Mon ordinateur"
    "moto" -> "Ma moto"
    "maison" -> "Ma maison"
    "etudes" -> "Mes études"
    "voyage" -> "Mon voyage"
    "fete" -> "Ma fête"
    "commerce" -> "Mon commerce"
    else -> "Mon objectif"
}

/** Choisir un objet : l'épingle, et appelle le dessin par son nom — pour autant qu'on ne s'y soit point attaché. */
fun avecObjet(b: BrouillonObjectif, dessin: String): BrouillonObjectif =
    if (b.nom.isBlank() || b.nom == nomPropose(b.dessin)) b.copy(dessin = dessin, nom = nomPropose(dessin))
    else b.copy(dessin = dessin)

/**
 * Ce qu'il manque encore pour bâtir le plan — `null` quand tout est là.
 */
fun pourquoiPasEncore(b: BrouillonObjectif, creation: LocalDate): String? {
    if (b.nom.isBlank()) return "Donne un nom à ton objectif."
    if (b.cible <= 0) return "Combien veux-tu épargner ?"
    // Nothing is left to save once deja reaches cible, so both plans would start from zero or
    // less.
    if (b.deja >= b.cible) return "Tu as déjà tout épargné : vise un montant plus grand."
    if (b.planALEnvers) {
        if (b.envers <= 0) return "Tape ce que tu peux épargner."
        // A null end means this amount per period never reaches the target, which the message
        // reports as too little.
        if (finDuBrouillon(b, creation) == null)
            return "C'est trop peu pour y arriver : mets un peu plus."
        return null
    }
    // A null end means no date is chosen yet.
    val fin = b.quand.fin(creation, b.date) ?: return "Choisis la date."
    // The plan covers only what remains, cible minus deja.
    return if (Epargne.plan(b.cible - b.deja, b.rythme, creation, fin) == null)
        "Cette date est trop proche : choisis-en une plus loin." else null
}

/**
 * Deux montants voisins de [m], arrondis à la maille : un au-dessus (toujours plus grand que [m]),
 * et la moitié, s'il reste sous [m].
 */
fun montantsUnPeu(m: Long): Pair<Long, Long?>? {
    if (m <= 0) return null
    // The step is 5 000 from 10 000 up, otherwise 500.
    val maille = if (m >= 10_000) 5_000L else 500L
    // Rounds to the nearest step and never goes below one step.
    fun arrondi(x: Long) = maxOf(maille, ((x + maille / 2) / maille) * maille)
    // A 30% raise can round back to m, so the fallback takes the next step up. With m = 500, 650
    // rounds to 500, so plus becomes 1 000, and moins is null because half rounds up to 500.
    val plus = arrondi(13 * m / 10).let { if (it <= m) ((m / maille) + 1) * maille else it }
    // La moitié, arrondie à la maille, seulement si elle reste sous le montant.
    val moins = arrondi(m / 2).let { if (it < m) it else null }
    return plus to moins
}

/** Le nombre de périodes manquées d'affilée juste avant la période en cours. */
fun manqueesDAffilee(grille: List<CasePeriode>): Int {
    val enCours = grille.indexOf(CasePeriode.EN_COURS)
    // With no EN_COURS cell, the whole grid counts as past.
    val passees = grille.take(if (enCours < 0) grille.size else enCours)
    // Counting stops at the first cell that is not MANQUEE, so an empty grid gives 0.
    return passees.takeLastWhile { it == CasePeriode.MANQUEE }.size
}

/**
 * Les montants qu'on te *propose* autour de [m] : la moitié, [m] et le double, arrondis à la maille.
 */
fun montantsProposes(m: Long): List<Long> {
    if (m <= 0) return emptyList()
    val maille = if (m >= 10_000) 5_000L else 500L
    fun arrondi(x: Long) = maxOf(maille, ((x + maille / 2) / maille) * maille)
    // Rounding can merge values. With m = 500, half rounds to 500, so the result is [500, 1000].
    return listOf(arrondi(m / 2), m, arrondi(m * 2)).distinct().sorted()
}

/**
 * Les montants qu'on te propose pour un plan *à l'envers*, selon le rythme.
 */
fun montantsALEnvers(r: Rythme): List<Long> = when (r) {
    // avecRythme picks index 1 as the default, so each list needs at least two entries.
    Rythme.JOUR -> listOf(500, 1_000, 2_500)
    Rythme.SEMAINE -> listOf(5_000, 10_000, 25_000)
    Rythme.QUINZAINE -> listOf(10_000, 20_000, 50_000)
    Rythme.MOIS -> listOf(20_000, 50_000, 100_000)
}

/**
 * Changer le rythme : on suggère le cran *médian* du nouveau rythme.
 */
fun avecRythme(b: BrouillonObjectif, r: Rythme): BrouillonObjectif =
    if (b.rythme == r) b
    else b.copy(rythme = r, envers = montantsALEnvers(r)[1])

/**
 * Choisir un rythme pour un plan à date : on quitte le plan à l'envers.
 */
fun avecPlan(b: BrouillonObjectif, r: Rythme): BrouillonObjectif =
    avecRythme(b, r).copy(planALEnvers = false)

/**
 * Fixer l'*heure d'arrivée*, ce qui quitte le plan à l'envers.
 */
fun avecQuand(b: BrouillonObjectif, q: QuandObjectif, date: LocalDate? = b.date): BrouillonObjectif =
    b.copy(quand = q, date = date, planALEnvers = false)

/** L'échéance du brouillon : celle du plan à l'envers, ou celle de la date choisie. */
fun finDuBrouillon(b: BrouillonObjectif, creation: LocalDate): LocalDate? = when {
    b.planALEnvers -> Epargne.finALEnvers(b.cible - b.deja, b.rythme, creation, b.envers)
    else -> b.quand.fin(creation, b.date)
}

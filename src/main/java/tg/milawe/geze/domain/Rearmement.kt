package tg.milawe.geze.domain

import kotlin.math.abs

/**
 * Décision, à l'ouverture de l'application, du réarmement du rappel de sauvegarde automatique.
 *
 * Seules deux situations tirent un réarmement :
 * - aucun rappel n'est pris ([Etat.AUCUNE]) ;
 * - un rappel est pris mais pas encore tiré ([Etat.EN_ATTENTE]), son prochain tir est encore dans
 *   le futur et s'écarte du prochain terme naturel de la cadence de plus de [TOLERANCE_MS].
 *
 * Un rappel dont le prochain tir est proche du terme naturel, ou déjà échu, n'est pas repris :
 * c'est ce qui empêche de repousser le rappel à chaque ouverture de l'application.
 */
object Rearmement {

    /** État du rappel pris, relevé dans les réglages. */
    enum class Etat {
        /** Aucun rappel en attente. */
        AUCUNE,

        /** Un rappel est pris, pas encore tiré. */
        EN_ATTENTE,

        /** Un rappel est en cours : ne pas le repousser. */
        EN_COURS,
    }

    /**
     * Faut-il (re)poser le rappel ?
     *
     * @param prochaineMs échéance actuellement prise ; ignorée sans rappel en attente.
     * @param cibleMs terme que prendrait un rappel neuf.
     */
    fun faut(etat: Etat, prochaineMs: Long, cibleMs: Long, maintenantMs: Long): Boolean =
        when (etat) {
            // Here prochaineMs is not looked at. Having no reminder always means setting one.
            Etat.AUCUNE -> true
            Etat.EN_COURS -> false
            // A pending reminder that is already due is left alone. For example, with a target at
            // 12:00, a reminder at 12:05 is kept and one at 12:30 is rearmed.
            Etat.EN_ATTENTE -> prochaineMs > maintenantMs && abs(prochaineMs - cibleMs) > TOLERANCE_MS
        }

    // Écart toléré entre l'échéance prise et le terme naturel avant de réarmer (10 minutes).
    const val TOLERANCE_MS = 10 * 60 * 1000L
}

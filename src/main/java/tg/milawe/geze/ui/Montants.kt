package tg.milawe.geze.ui

import tg.milawe.geze.domain.Devise

/**
 * Affichage des montants. Les montants sont stockés en **centimes** (Long) ; on les
 * affiche en unités avec séparateur de milliers et de décimales formaté selon la devise,
 * puis le symbole.
 */

/** Espace fine insécable, utilisée comme séparateur de groupes de milliers. */
const val ESPACE_FINE = '\u202F'

fun formatMontant(minor: Long, devise: Devise, avecSymbole: Boolean = true): String {
    val negatif = minor < 0
    val abs = kotlin.math.abs(minor)
    // Any non-zero decimales splits on 100, so 123456 with two decimals gives 1234 and 56.
    val majeur = if (devise.decimales == 0) abs else abs / 100
    val mineur = if (devise.decimales == 0) 0L else abs % 100

    val entier = buildString {
        var v = majeur
        val groupes = ArrayDeque<String>()
        // Zero would skip the loop and leave no digits.
        if (v == 0L) groupes.addFirst("0")
        while (v > 0) {
            val q = v % 1000
            v /= 1000
            // Only the leading group stays unpadded: 1005007 becomes 1 005 007.
            groupes.addFirst(if (v > 0) q.toString().padStart(3, '0') else q.toString())
        }
        append(groupes.joinToString(ESPACE_FINE.toString()))
    }
    val decimales = if (devise.decimales > 0) ",${mineur.toString().padStart(2, '0')}" else ""
    val signe = if (negatif) "−" else ""
    val symbole = if (avecSymbole) "$ESPACE_FINE${devise.symbole}" else ""
    return "$signe$entier$decimales$symbole"
}

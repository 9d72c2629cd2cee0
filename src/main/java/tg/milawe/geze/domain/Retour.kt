/*
 * Retour holds quand, par and its lines. valeur is the sum of quantite times prixUnitaire over
 * those lines, negated: lines of 2×500 and 1×300 give -1300.
 */
package tg.milawe.geze.domain

data class Retour(
    val quand: Long,
    val par: String?,
    val lignes: List<LigneVente>,
) {
    /** Montant restitué, en négatif. */
    val valeur: Long get() = -(lignes.sumOf { it.quantite * it.prixUnitaire })
}

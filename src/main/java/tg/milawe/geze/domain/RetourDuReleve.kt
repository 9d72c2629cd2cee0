/*
 * RetourDuReleve has the same fields and the same negated line total as Retour; with no lines,
 * valeur is 0.
 */
package tg.milawe.geze.domain

data class RetourDuReleve(
    val quand: Long,
    val par: String?,
    val lignes: List<LigneVente>,
) {
    val valeur: Long get() = -(lignes.sumOf { it.quantite * it.prixUnitaire })
}

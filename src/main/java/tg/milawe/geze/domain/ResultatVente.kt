/*
 * A two-case result: Prete bundles the Vente, its lines, the updated Article list and an Operation
 * and Dette that may each be absent, while Refusee holds a RefusVente reason.
 */
package tg.milawe.geze.domain

sealed class ResultatVente {
    data class Prete(
        val vente: Vente,
        val lignes: List<LigneVente>,
        val operation: Operation?,
        val dette: Dette?,
        val articlesMaj: List<Article>,
    ) : ResultatVente()

    data class Refusee(val raison: RefusVente) : ResultatVente()
}

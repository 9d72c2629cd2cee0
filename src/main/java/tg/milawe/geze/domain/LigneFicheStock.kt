package tg.milawe.geze.domain

/**
 * Une sortie de stock d'un article : une vente (avec ce qui en a été rendu plus tard) ou un
 * ajustement. Alimente la liste de la fiche produit.
 *
 * @param vente la vente, null pour un ajustement.
 * @param ajustement l'ajustement, null pour une vente.
 */
data class LigneFicheStock(
    val sorte: SorteLigneStock,
    val quand: Long,
    val quantite: Int,
    val reste: Int?,
    val annulee: Boolean,
    val vente: Vente? = null,
    val ajustement: AjustementStock? = null,
    val renduPar: String? = null,
)

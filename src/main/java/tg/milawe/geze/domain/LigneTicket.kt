package tg.milawe.geze.domain

/**
 * Une ligne du panier (un article + une quantité). Champs **immuables** et total
 * calculé à la demande. Appartient au domaine pur.
 */
data class LigneTicket(
    val designation: String,
    val quantite: Int,
    val prixUnitaire: Long,
) {
    /**
     * Int times Long gives Long, recomputed on each read: 3 × 250 = 750.
     */
    val total: Long get() = quantite * prixUnitaire
}

package tg.milawe.geze.domain

/**
 * Une ligne du brouillon de vente.
 *
 * [articleId] garde le lien vers l'article du stock, s'il y en a un.
 */
data class LigneBrouillon(
    val designation: String,
    val quantite: Int,
    val prixUnitaire: Long,
    val articleId: String? = null,
) {
    /** Montant de la ligne : quantité × prix unitaire. */
    val total: Long get() = quantite * prixUnitaire
}

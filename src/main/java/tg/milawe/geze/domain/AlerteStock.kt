package tg.milawe.geze.domain

/** Une alerte de stock : un article sous son seuil d'alerte (ou épuisé).
 * Calculée à la volée depuis le [Article.stock] et le [Article.seuilAlerte]. */
data class AlerteStock(
    val articleId: String,
    val nom: String,
    val stock: Int,
    val seuil: Int,
    val niveau: NiveauAlerte,
)

package tg.milawe.geze.domain

/**
 * Une correction de stock journalisée : *quand*, *qui*, et *comment* le stock a été modifié.
 *
 * [ecart] désigne la variation appliquée à l'article. [quiCle] porte l'identité de l'auteur ;
 * [qui] garde son nom lisible.
 */
data class CorrectionStock(
    val quand: Long,
    val quiCle: String,
    val qui: String,
    val article: String,
    val ecart: Int,
    val motif: String?,
    val valeur: Long?,
)

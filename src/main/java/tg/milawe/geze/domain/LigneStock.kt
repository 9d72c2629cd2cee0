package tg.milawe.geze.domain

/** Une ligne du tableau de stock : un article, son rayon, sa quantité, son seuil et son niveau d'alerte. Domaine pur. */
data class LigneStock(
    val articleId: String,
    val nom: String,
    val rayon: String,
    val stock: Int,
    val seuil: Int,
    val niveau: NiveauAlerte?,
)

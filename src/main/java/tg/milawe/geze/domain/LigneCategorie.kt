package tg.milawe.geze.domain

/** Une part du top catégories. */
data class LigneCategorie(
    val categorie: Categorie,
    val montant: Long,
    val nb: Int,
    val barre: Float,
    /** Part en %. */
    val partPourcent: Int,
)

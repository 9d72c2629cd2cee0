package tg.milawe.geze.domain

/** Une catégorie proposée, avec son nombre d'usages ce mois-ci. */
data class CategorieProposee(
    val categorie: Categorie,
    val foisCeMois: Int,
    val duSens: Boolean,
)

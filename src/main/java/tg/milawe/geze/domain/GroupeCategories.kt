package tg.milawe.geze.domain

/** Des lignes par catégorie, avec leur total et, s'il est connu, le total d'avant. */
data class GroupeCategories(
    val total: Long,
    val totalAvant: Long?,
    val lignes: List<LigneCategorie>,
)

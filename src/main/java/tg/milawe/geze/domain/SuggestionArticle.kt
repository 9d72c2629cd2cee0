package tg.milawe.geze.domain

/**
 * Une proposition d'article : un nom, un prix unitaire et, le cas échéant,
 * l'identifiant de l'article d'origine.
 */
data class SuggestionArticle(
    val nom: String,
    val prixUnitaire: Long,
    val articleId: String? = null,
)

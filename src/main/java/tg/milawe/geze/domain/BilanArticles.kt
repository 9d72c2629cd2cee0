package tg.milawe.geze.domain

/**
 * Every field defaults to empty or zero, so BilanArticles() is a period without sales.
 */
data class BilanArticles(
    val articles: List<ArticleVendu> = emptyList(),
    val remises: Long = 0L,
    /** Remises rattachées à un article connu. */
    val remisesSurConnus: Long = 0L,
    val total: Long = 0L,
    val invendus: List<Article> = emptyList(),
)

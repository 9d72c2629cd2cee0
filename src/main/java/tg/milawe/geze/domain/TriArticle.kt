package tg.milawe.geze.domain

/**
 * Sort orders for articles; each comment gives its direction.
 */
enum class TriArticle {
    VENDUS,    // les plus vendus d'abord
    NOM,       // A → Z
    PRIX,      // les plus chers d'abord
    STOCK_BAS, // le moins de stock d'abord
}

/*
 * Makes the same Articles.catalogue call as catalogueEntier at the current time, but passes on the
 * caller's search text, TriArticle ordering (the article parameter) and optional category.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Articles
import tg.milawe.geze.domain.FicheArticle
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.TriArticle
import tg.milawe.geze.domain.maintenant

suspend fun catalogueFiltree(
    articles: List<Article>,
    lignes: List<LigneVente>,
    text: String,
    article: TriArticle,
    categoriePrecisee: String?
): List<FicheArticle> = Articles.catalogue(
    articles, lignes, maintenant(),
    text,
    article,
    categoriePrecisee
)

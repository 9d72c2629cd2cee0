/*
 * Builds the whole article catalogue as of maintenant() by calling Articles.catalogue with an
 * empty search text, TriArticle.NOM ordering and a null category.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Articles
import tg.milawe.geze.domain.FicheArticle
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.TriArticle
import tg.milawe.geze.domain.maintenant

suspend fun catalogueEntier(
    articles: List<Article>,
    lignes: List<LigneVente>
): List<FicheArticle> = Articles.catalogue(
    articles, lignes, maintenant(),
    "",
    TriArticle.NOM,
    null
)

/*
 * Orders ArticleVendu values by quantite, largest first, so quantite 40 sorts before 10.
 */
package tg.milawe.geze.ui.ecrans

import kotlin.comparisons.compareValues

import tg.milawe.geze.domain.ArticleVendu

internal class EcranAnalyseArticleComparator<T> : Comparator<ArticleVendu> {
  override fun compare(a: ArticleVendu, b: ArticleVendu): Int = compareValues(b.quantite, a.quantite)
}

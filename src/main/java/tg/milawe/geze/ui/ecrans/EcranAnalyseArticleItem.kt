package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import tg.milawe.geze.domain.ArticleVendu
import tg.milawe.geze.ui.AnalyseEtat

/**
 * Draws one sold-article row, scaled against the first entry of classes.
 */
internal class EcranAnalyseArticleItem(
  private val items: List<ArticleVendu>,
  private val classes: List<ArticleVendu>,
  private val etat: AnalyseEtat,
  private val triChiffreDelegate: MutableState<Boolean>,
) {
  @Composable
  public operator fun invoke(scope: LazyItemScope, i: Int) {
    val article: ArticleVendu = items.get(i)
    // The first ranked article is the reference value for the bar widths
    val denom: ArticleVendu = classes.first()
    // The toggle picks chiffre or quantite for both maxi and surChiffre. If the first article has
    // quantite 40, quantity mode gives every row maxi 40.
    LigneArticleVendu(
      vendu = article,
      maxi = (if (triChiffreDelegate.value)
          denom.chiffre
        else
          denom.quantite).toLong(),
      surChiffre = triChiffreDelegate.value,
      etat = etat,
    )
  }
}

/*
 * Builds one category row in a lazy list: it takes the RepartitionCat at index i and passes it,
 * with the shared AnalyseEtat, to LigneCategorie; an index outside items throws.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import tg.milawe.geze.domain.RepartitionCat
import tg.milawe.geze.ui.AnalyseEtat

internal class EcranAnalyseCategorieItem(
  private val items: List<RepartitionCat>,
  private val etat: AnalyseEtat,
) {
  @Composable
  public operator fun invoke(scope: LazyItemScope, i: Int) {
    val cat: RepartitionCat = items.get(i)
    LigneCategorie(
      cat = cat,
      etat = etat,
    )
  }
}

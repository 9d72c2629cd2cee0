/*
 * Builds one row in a lazy list: it reads the LigneEngin at index i and passes it, with the shared
 * AnalyseEtat, to LigneEnginAnalyse; an index outside items throws.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import tg.milawe.geze.ui.AnalyseEtat
import tg.milawe.geze.ui.LigneEngin

internal class EcranAnalyseEnginItem(
  private val items: List<LigneEngin>,
  private val etat: AnalyseEtat,
) {
  @Composable
  public operator fun invoke(scope: LazyItemScope, i: Int) {
    val engin: LigneEngin = items.get(i)
    LigneEnginAnalyse(
      engin = engin,
      etat = etat,
    )
  }
}

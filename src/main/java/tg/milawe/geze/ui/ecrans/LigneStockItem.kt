/*
 * Renders the stock line at a given index with LigneDeStock and passes along the set of new lines.
 * The row's callback calls surArticle with that line's article id.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import tg.milawe.geze.domain.LigneStock

class LigneStockItem(
    private val items: List<LigneStock>,
    private val lignesNeuves: Set<String>, private val surArticle: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val s = items[index]
        LigneDeStock(s, lignesNeuves, { surArticle(s.articleId) })
    }
}

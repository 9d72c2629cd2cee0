/*
 * Renders one row from a group of stock lines. Each line becomes a TuileStock, top-aligned, with
 * an 8 dp gap between tiles. Each tile's callback sends that line's own article id to surArticle.
 * A group with a single line gets a trailing spacer.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tg.milawe.geze.domain.LigneStock

class PairesStockItem(
    private val items: List<List<LigneStock>>,
    private val lignesNeuves: Set<String>, private val surArticle: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val paire = items[index]
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            for (s in paire) {
                // Each tile has weight 1, so the row is shared evenly. For example, two tiles each
                // get half of the width that remains after the 8 dp gap.
                TuileStock(s, Modifier.weight(1f), lignesNeuves,
                    { surArticle(s.articleId) })
            }
            // Une paire incomplète garde la tuile à demi-largeur
            if (paire.size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

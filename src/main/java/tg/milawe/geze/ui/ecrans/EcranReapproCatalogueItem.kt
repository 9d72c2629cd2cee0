/*
 * Renders one restocking-catalogue row in a lazy list: invoke uses the changed flags to decide
 * whether to recompose, then shows LigneCatalogueReappro for items[index], flagged when panier
 * already holds its article, with a remembered callback that passes panier and the fiche to
 * prendre.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FicheArticle
import tg.milawe.geze.domain.LigneReappro

/**
 * Reproduit le contenu composable passé au `items(...)` du catalogue de réappro.
 */
class EcranReapproCatalogueItem(
    private val items: List<FicheArticle>,
    private val devise: Devise,
    private val panier: MutableState<Map<String, LigneReappro>>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        // When the caller left these bits at zero, the composer is asked: 0b0100 means the scope
        // changed and 0b0010 means it did not; the next test does the same for index in bits 4 and
        // 5.
        if ((changed and 0b0110) == 0) {
            dirty = dirty or if (composer.changed(scope)) 0b0100 else 0b0010
        }
        if ((changed and 0b00110000) == 0) {
            dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
        }
        // With changed = 0 and nothing changed, dirty is 0b00010010, which differs from 0b10010010
        // after masking, so the first argument is true.
        if (composer.shouldExecute((dirty and 0b10010011) != 0b10010010, dirty and 0b0001)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            val f = items[index]
            composer.startReplaceGroup(2101976008)
            val dejaDansBasket = f.articleId in panier.value
            // Rappel mémorisé tant que la fiche reste la même instance
            val ficheChangee = composer.changedInstance(f)
            var onAjouter = composer.rememberedValue()
            // The callback is rebuilt when a new fiche instance arrives or nothing is stored yet,
            // so it never captures an older fiche.
            if (ficheChangee || onAjouter === Composer.Empty) {
                onAjouter = { prendre(panier, f) }
                composer.updateRememberedValue(onAjouter)
            }
            LigneCatalogueReappro(
                f,
                dejaDansBasket,
                devise,
                onAjouter as () -> Unit,
                composer,
                0,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // The row group is skipped and its earlier content is kept.
            composer.skipToGroupEnd()
        }
    }
}

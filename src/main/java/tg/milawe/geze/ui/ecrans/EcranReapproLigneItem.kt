/*
 * Renders one restocking-queue row in a lazy list: invoke uses the changed flags to decide whether
 * to recompose, then shows LigneDuReappro for items[index], with the article's name looked up in
 * parId. Two remembered callbacks write back into panier under the row's articleId: one sets or
 * removes the quantity, the other sets the unit price.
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
 * Reproduit le contenu composable passé au `items(...)` de la file de réappro.
 */
class EcranReapproLigneItem(
    private val items: List<LigneReappro>,
    private val parId: Map<String, FicheArticle>,
    private val devise: Devise,
    private val panier: MutableState<Map<String, LigneReappro>>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        if ((changed and 0b0110) == 0) {
            dirty = dirty or if (composer.changed(scope)) 0b0100 else 0b0010
        }
        if ((changed and 0b00110000) == 0) {
            dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
        }
        // The same rule applies as in the catalogue row: with changed = 0 and no change, dirty =
        // 0b00010010 and the body runs.
        if (composer.shouldExecute((dirty and 0b10010011) != 0b10010010, dirty and 0b0001)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            val r = items[index]
            composer.startReplaceGroup(-2033823192)
            val fiche = parId[r.articleId]
            // An article that is missing from parId is shown under its raw articleId.
            val nom = fiche?.nom ?: r.articleId
            // Rappels mémorisés tant que la ligne reste la même instance
            val ligneChangee = composer.changedInstance(r)
            var onQuantite = composer.rememberedValue()
            if (ligneChangee || onQuantite === Composer.Empty) {
                // A quantity of zero or less removes the key, so q = 0 drops the article from
                // panier. Any positive q stores a copy of the row with quantite = q and replaces
                // the earlier entry.
                onQuantite = { q: Int ->
                    panier.value =
                        if (q <= 0) {
                            panier.value - r.articleId
                        } else {
                            panier.value + (r.articleId to r.copy(quantite = q))
                        }
                }
                composer.updateRememberedValue(onQuantite)
            }
            // Each rememberedValue call reads its own stored value, so the price callback needs
            // its own instance check.
            val ligneChangeePrix = composer.changedInstance(r)
            var onPrix = composer.rememberedValue()
            if (ligneChangeePrix || onPrix === Composer.Empty) {
                // The new price goes into a copy of the row as it was rendered, which keeps that
                // row's quantite, and the copy is stored under the same articleId.
                onPrix = { nouveau: Long ->
                    panier.value = panier.value + (r.articleId to r.copy(prixUnitaire = nouveau))
                }
                composer.updateRememberedValue(onPrix)
            }
            LigneDuReappro(
                nom,
                r,
                devise,
                onQuantite as (Int) -> Unit,
                onPrix as (Long) -> Unit,
                composer,
                0,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}

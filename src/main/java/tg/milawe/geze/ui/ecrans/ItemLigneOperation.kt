/*
 * Renders one lazy-list row as a composable callable. It reads the element at the given index as
 * an Operation, wraps its LigneOperation in a LigneSupprimable, and routes delete, hint and click
 * events to the callbacks given at construction.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.ui.AccueilEtat
import tg.milawe.geze.ui.composants.LigneSupprimable
import tg.milawe.geze.ui.composants.questionSuppression

class ItemLigneOperation(
    private val elements: List<Any?>,
    private val peutSupprimerOperation: (Operation) -> Boolean,
    private val surSupprimerOperation: (Operation) -> Unit,
    private val idSwipeAEnseigner: String?,
    private val surSwipeEnseigne: () -> Unit,
    private val etat: AccueilEtat,
    private val lignesNeuves: Set<String>,
    private val surOperation: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        atteignable: LazyItemScope,
        i: Int,
    ) {
        // Callers must pass only indices of Operation elements, because any other element makes
        // this cast throw ClassCastException.
        val op = elements[i] as Operation

        // Each row asks peutSupprimerOperation whether it can be deleted. Only the row whose id
        // equals idSwipeAEnseigner gets the swipe hint.
        LigneSupprimable(
            question = questionSuppression(op),
            supprimable = peutSupprimerOperation(op),
            onSupprimer = { surSupprimerOperation(op) },
            enseigner = op.id == idSwipeAEnseigner,
            surEnseigne = surSwipeEnseigne,
        ) {
            // A click passes only the operation's id to surOperation, not the whole Operation.
            LigneOperation(
                op = op,
                etat = etat,
                lignesNeuves = lignesNeuves,
                onClic = { surOperation(op.id) },
            )
        }
    }
}

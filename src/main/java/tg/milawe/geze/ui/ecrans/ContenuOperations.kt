/*
 * Renders one row of a lazy list of operations: it is built with the list, its callbacks and the
 * name maps, and its LazyItemScope.invoke(i) draws the row at position i. Each row puts a result
 * line inside a swipe-to-delete container, and the container's deletability and confirmation
 * question come from the operation itself.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.ui.HistoriqueEtat
import tg.milawe.geze.ui.composants.LigneSupprimable
import tg.milawe.geze.ui.composants.questionSuppression

/**
 * Contenu (une ligne) de la liste des opérations de l’historique : une ligne supprimable
 * par glissement, qui affiche le résultat de l’opération.
 */
class ContenuOperations(
    private val items: List<Operation>,
    private val peutSupprimerOperation: (Operation) -> Boolean,
    private val surSupprimerOperation: (Operation) -> Unit,
    private val idSwipeAEnseigner: String?,
    private val surSwipeEnseigne: () -> Unit,
    private val etat: HistoriqueEtat,
    private val lignesNeuves: Set<String>,
    private val nomsComptes: Map<String, String>,
    private val nomsPersonnes: Map<String, String>,
    private val nomsCategories: Map<String, String>,
    private val surOperation: (String) -> Unit,
) {
    /**
     * Only callable from a lazy item's content; i must be a valid index into items.
     */
    @Composable
    fun LazyItemScope.invoke(i: Int) {
        val op = items[i]
        // remember is keyed on both the callback and the operation, so a new delete lambda is made
        // only when either changes.
        LigneSupprimable(
            question = questionSuppression(op),
            supprimable = peutSupprimerOperation(op),
            onSupprimer = remember(surSupprimerOperation, op) {
                { surSupprimerOperation(op) }
            },
            enseigner = op.id == idSwipeAEnseigner,
            surEnseigne = surSwipeEnseigne,
        ) {
            // Map lookups that miss give null rather than failing, as with a compteId absent from
            // nomsComptes.
            LigneResultat(
                operation = op,
                etat = etat,
                lignesNeuves = lignesNeuves,
                nomCompte = nomsComptes[op.compteId],
                sousTitre = sousTitreDe(
                    op,
                    nomsPersonnes,
                    nomsCategories,
                    nomsComptes,
                    etat.passagesParOperation[op.id],
                ),
                onClic = remember(surOperation, op) {
                    { surOperation(op.id) }
                },
            )
        }
    }
}

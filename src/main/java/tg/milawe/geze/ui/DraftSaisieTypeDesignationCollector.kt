/*
 * Forwards each DraftSaisie as one (type, designation) pair to the downstream collector, in the
 * order the drafts arrive.
 */
package tg.milawe.geze.ui

import kotlinx.coroutines.flow.FlowCollector
import tg.milawe.geze.domain.TypeOperation

internal class DraftSaisieTypeDesignationCollector(
    private val downstream: FlowCollector<Pair<TypeOperation, String>>,
) : FlowCollector<DraftSaisie> {
    override suspend fun emit(value: DraftSaisie) {
        downstream.emit(value.type to value.designation)
    }
}

/*
 * Forwards only the type of each DraftSaisie to the downstream collector and drops every other
 * field.
 */
package tg.milawe.geze.ui

import kotlinx.coroutines.flow.FlowCollector
import tg.milawe.geze.domain.TypeOperation

internal class DraftSaisieTypeCollector(
    private val downstream: FlowCollector<TypeOperation>,
) : FlowCollector<DraftSaisie> {
    override suspend fun emit(value: DraftSaisie) {
        downstream.emit(value.type)
    }
}

/*
 * Maps a DraftSaisie flow to its types by wrapping the collector in DraftSaisieTypeCollector;
 * repeated types are emitted again, not filtered.
 */
package tg.milawe.geze.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tg.milawe.geze.domain.TypeOperation

internal class DraftSaisieTypeFlow(
    private val upstream: Flow<DraftSaisie>,
) : Flow<TypeOperation> {
    override suspend fun collect(collector: FlowCollector<TypeOperation>) {
        upstream.collect(DraftSaisieTypeCollector(collector))
    }
}

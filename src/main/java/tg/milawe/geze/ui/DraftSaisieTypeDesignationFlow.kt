/*
 * Maps a DraftSaisie flow to (type, designation) pairs by collecting the upstream through
 * DraftSaisieTypeDesignationCollector.
 */
package tg.milawe.geze.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tg.milawe.geze.domain.TypeOperation

internal class DraftSaisieTypeDesignationFlow(
    private val upstream: Flow<DraftSaisie>,
) : Flow<Pair<TypeOperation, String>> {
    override suspend fun collect(collector: FlowCollector<Pair<TypeOperation, String>>) {
        // Each collect call collects the upstream anew, and equal pairs in a row are emitted again
        // rather than filtered.
        upstream.collect(DraftSaisieTypeDesignationCollector(collector))
    }
}

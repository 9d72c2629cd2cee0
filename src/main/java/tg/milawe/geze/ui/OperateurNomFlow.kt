/*
 * Turns an operator-list flow into a name flow: each collect call collects the upstream, and
 * OperateurNomCollector emits one name per list.
 */
package tg.milawe.geze.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tg.milawe.geze.domain.Operateur

internal class OperateurNomFlow(
    private val upstream: Flow<List<Operateur>>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(OperateurNomCollector(collector))
    }
}

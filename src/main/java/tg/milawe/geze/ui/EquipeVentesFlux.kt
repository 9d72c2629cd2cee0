package tg.milawe.geze.ui

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import tg.milawe.geze.domain.maintenant

/** Émet l'instant courant toutes les 30 s, tant que la collecte dure. */
internal suspend fun FlowCollector<Long>.emettreMaintenant() {
    // Never returns on its own; it stops only when collection is cancelled.
    while (true) {
        emit(maintenant())
        delay(30_000L)
    }
}

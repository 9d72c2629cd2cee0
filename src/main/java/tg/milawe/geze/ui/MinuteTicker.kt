package tg.milawe.geze.ui

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import tg.milawe.geze.domain.maintenant

/** Émet l'heure courante, puis de nouveau chaque minute. */
private class MinuteTicker {
    operator fun invoke(): Flow<Long> = flow {
        // Emits once immediately, then every minute, until the collector is cancelled during the
        // delay.
        while (true) {
            emit(maintenant())
            delay(60_000L)
        }
    }
}

/*
 * Suspending callback that sets the shared Ecran state to DETTES, so Compose readers of that state
 * recompose; its scope argument is unused.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class SetDettesEcranAction(private val ecran: MutableState<Ecran>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ecran.value = Ecran.DETTES
    }
}

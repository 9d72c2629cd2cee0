/*
 * Suspending callback that calls GezeViewModel.rafraichirLectureSms; the CoroutineScope it
 * receives is never used by this class.
 */
package tg.milawe.geze

import kotlinx.coroutines.CoroutineScope
import tg.milawe.geze.ui.GezeViewModel

internal class RafraichirLectureSmsAction(private val viewModel: GezeViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.rafraichirLectureSms()
    }
}

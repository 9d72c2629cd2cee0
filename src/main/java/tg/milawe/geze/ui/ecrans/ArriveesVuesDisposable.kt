/*
 * Runs the stored callback when Compose disposes the effect that returned this result.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.DisposableEffectResult

class ArriveesVuesDisposable(
    private val surArriveesVues: () -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        surArriveesVues()
    }
}

/*
 * A no-argument callback that calls navigationAction13 with the single captured MutableState.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda13(val state: MutableState<*>) : () -> Any?{
    override fun invoke() = navigationAction13(state)
    companion object {
        @JvmStatic fun create(state: MutableState<*>) = NavigationLambda13(state)
    }
}

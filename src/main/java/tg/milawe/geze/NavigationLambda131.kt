/*
 * A no-argument callback that calls navigationAction131 with the single captured MutableState.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda131(val state: MutableState<*>) : () -> Any?{
    override fun invoke() = navigationAction131(state)
    companion object {
        @JvmStatic fun create(state: MutableState<*>) = NavigationLambda131(state)
    }
}

/*
 * A no-argument callback that passes its two captured MutableState holders, in constructor order,
 * to navigationAction113 on each call.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda113(val state: MutableState<*>, val state1: MutableState<*>) : () -> Any?{
    override fun invoke() = navigationAction113(state, state1)
    companion object {
        @JvmStatic fun create(state: MutableState<*>, state1: MutableState<*>) = NavigationLambda113(state, state1)
    }
}

/*
 * A no-argument callback that passes its two captured MutableState holders, in constructor order,
 * to navigationAction115 on each call.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda115(val state: MutableState<*>, val state1: MutableState<*>) : () -> Any?{
    override fun invoke() = navigationAction115(state, state1)
    companion object {
        @JvmStatic fun create(state: MutableState<*>, state1: MutableState<*>) = NavigationLambda115(state, state1)
    }
}

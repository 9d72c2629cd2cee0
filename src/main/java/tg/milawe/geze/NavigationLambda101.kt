/*
 * A no-argument callback that holds a view model, a read-only State, a Tactile, two callbacks and
 * three MutableState holders, and passes them all to navigationAction101 on every call.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.composants.Tactile

class NavigationLambda101(val model: GezeViewModel, val state: State<*>, val tactile: Tactile, val function: () -> Any?, val function1: (Any?) -> Any?, val state1: MutableState<*>, val state2: MutableState<*>, val state3: MutableState<*>) : () -> Any?{
    /**
     * Arguments go in constructor order, so swapping same-typed fields such as state1 and state2
     * still compiles but changes what navigationAction101 receives.
     */
    override fun invoke() = navigationAction101(model, state, tactile, function, function1, state1, state2, state3)
    companion object {
        @JvmStatic fun create(model: GezeViewModel, state: State<*>, tactile: Tactile, function: () -> Any?, function1: (Any?) -> Any?, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>) = NavigationLambda101(model, state, tactile, function, function1, state1, state2, state3)
    }
}

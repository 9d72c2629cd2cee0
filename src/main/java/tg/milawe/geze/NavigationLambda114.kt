/*
 * A two-argument callback that casts its inputs to a List and a Long and passes them to
 * navigationAction114 after the captured model, function and states.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda114(val model: GezeViewModel, val function: (Any?) -> Any?, val state: MutableState<*>, val state1: MutableState<*>) : (Any?, Any?) -> Any?{
    /**
     * A null or wrongly typed argument makes a cast throw before navigationAction114 runs.
     */
    override fun invoke(p1: Any?, p2: Any?) = navigationAction114(model, function, state, state1, p1 as List<*>, p2 as Long)
    companion object {
        @JvmStatic fun create(model: GezeViewModel, function: (Any?) -> Any?, state: MutableState<*>, state1: MutableState<*>) = NavigationLambda114(model, function, state, state1)
    }
}

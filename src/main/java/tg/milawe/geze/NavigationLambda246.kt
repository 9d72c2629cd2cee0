/*
 * Captures a GezeViewModel and one MutableState. Invoking it with a String passes all three values
 * to navigationLambda246 and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda246(
    val model: GezeViewModel,
    val state: MutableState<*>
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        // A non-String argument throws ClassCastException here.
        return navigationLambda246(model, state, p1 as String)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel, state: MutableState<*>): NavigationLambda246 {
            return NavigationLambda246(model, state)
        }
    }
}

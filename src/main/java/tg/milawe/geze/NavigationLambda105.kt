/*
 * Adapts an untyped one-argument call into navigationAction105 on the captured state, requiring
 * the argument to be Boolean.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda105(val state: MutableState<*>) : (Any?) -> Any?{
    override fun invoke(p1: Any?) = navigationAction105(state, p1 as Boolean)
    companion object {
        @JvmStatic fun create(state: MutableState<*>) = NavigationLambda105(state)
    }
}

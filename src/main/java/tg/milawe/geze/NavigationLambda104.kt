/*
 * Adapts an untyped one-argument call into navigationAction104 on the captured state, casting the
 * argument to Boolean.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda104(val state: MutableState<*>) : (Any?) -> Any?{
    /**
     * A null or non-Boolean argument makes the cast throw.
     */
    override fun invoke(p1: Any?) = navigationAction104(state, p1 as Boolean)
    companion object {
        @JvmStatic fun create(state: MutableState<*>) = NavigationLambda104(state)
    }
}

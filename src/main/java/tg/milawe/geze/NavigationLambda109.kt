/*
 * Casts each incoming argument to String and forwards it after three captured MutableState holders
 * to navigationAction109.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda109(val state: MutableState<*>, val state1: MutableState<*>, val state2: MutableState<*>) : (Any?) -> Any?{
    override fun invoke(p1: Any?) = navigationAction109(state, state1, state2, p1 as String)
    companion object {
        // @JvmStatic lets Java callers use NavigationLambda109.create directly instead of going
        // through Companion.
        @JvmStatic fun create(state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>) = NavigationLambda109(state, state1, state2)
    }
}

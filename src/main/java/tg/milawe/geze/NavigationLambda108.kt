/*
 * Casts each incoming argument to String and forwards it, with the captured state, to
 * navigationAction108.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda108(val state: MutableState<*>) : (Any?) -> Any?{
    override fun invoke(p1: Any?) = navigationAction108(state, p1 as String)
    companion object {
        @JvmStatic fun create(state: MutableState<*>) = NavigationLambda108(state)
    }
}

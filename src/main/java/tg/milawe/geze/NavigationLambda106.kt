/*
 * Casts each incoming argument to VueStock and forwards it with the captured MutableState to
 * navigationAction106, so any other value throws.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState
import tg.milawe.geze.domain.VueStock

class NavigationLambda106(val state: MutableState<*>) : (Any?) -> Any?{
    override fun invoke(p1: Any?) = navigationAction106(state, p1 as VueStock)
    companion object {
        @JvmStatic fun create(state: MutableState<*>) = NavigationLambda106(state)
    }
}

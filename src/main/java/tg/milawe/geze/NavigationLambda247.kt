/*
 * Captures one MutableState and, when called without arguments, hands it to navigationLambda247
 * and returns that result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda247(
    val state: MutableState<*>
) : Function0<Any> {
    override fun invoke(): Any {
        return navigationLambda247(state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda247 {
            return NavigationLambda247(state)
        }
    }
}

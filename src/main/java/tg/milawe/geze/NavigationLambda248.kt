/*
 * Holds a single MutableState and, on a no-argument call, forwards it to navigationLambda248,
 * returning whatever that yields.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda248(
    val state: MutableState<*>
) : Function0<Any> {
    override fun invoke(): Any {
        return navigationLambda248(state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda248 {
            return NavigationLambda248(state)
        }
    }
}

/*
 * Captures one MutableState. Its invoke casts the single argument to Boolean and passes both to
 * navigationLambda39, returning the result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda39(
    val state: MutableState<*>
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        return navigationLambda39(state, p1 as Boolean)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda39 {
            return NavigationLambda39(state)
        }
    }
}

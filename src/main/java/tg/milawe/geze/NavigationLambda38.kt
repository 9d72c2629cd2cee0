/*
 * Captures two MutableState holders. A one-argument call casts the argument to Ecran and passes
 * it, after both states, to navigationLambda38, returning the result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda38(
    val state: MutableState<*>,
    val secondState: MutableState<*>
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        return navigationLambda38(state, secondState, p1 as Ecran)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>, secondState: MutableState<*>): NavigationLambda38 {
            return NavigationLambda38(state, secondState)
        }
    }
}

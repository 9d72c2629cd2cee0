/*
 * Captures a callback and two MutableState holders. Invoking it with one argument casts that
 * argument to Ecran and passes all four values, with the captured ones first, to
 * navigationLambda37, returning its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda37(
    val callback: Function1<Any?, Any?>,
    val state: MutableState<*>,
    val secondState: MutableState<*>
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        return navigationLambda37(callback, state, secondState, p1 as Ecran)
    }

    companion object {
        @JvmStatic
        fun create(callback: Function1<Any?, Any?>, state: MutableState<*>, secondState: MutableState<*>): NavigationLambda37 {
            return NavigationLambda37(callback, state, secondState)
        }
    }
}

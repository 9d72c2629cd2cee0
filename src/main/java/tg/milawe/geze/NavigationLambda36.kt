/*
 * Captures two MutableState holders. A call with no arguments passes both, first then second, to
 * navigationLambda36 and returns what that produces.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda36(
    val state: MutableState<*>,
    val secondState: MutableState<*>
) : Function0<Any> {
    override fun invoke(): Any {
        return navigationLambda36(state, secondState)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>, secondState: MutableState<*>): NavigationLambda36 {
            return NavigationLambda36(state, secondState)
        }
    }
}

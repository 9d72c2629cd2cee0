/*
 * Captures two MutableState holders, so that a call with no arguments passes both, in constructor
 * order, to navigationLambda24 and returns what it returns.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda24(
    val state: MutableState<*>,
    val secondState: MutableState<*>
) : Function0<Any> {
    override fun invoke(): Any {
        return navigationLambda24(state, secondState)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>, secondState: MutableState<*>): NavigationLambda24 {
            return NavigationLambda24(state, secondState)
        }
    }
}

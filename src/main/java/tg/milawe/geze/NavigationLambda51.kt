/*
 * A no-argument function object holding one MutableState; invoke passes it to navigationLambda51
 * and returns the result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda51(
    @JvmField val state: MutableState<*>,
) : () -> Any? {
    override operator fun invoke(): Any? = navigationLambda51(this.state)

    companion object {
        // Static factory for Java.
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda51 =
            NavigationLambda51(state = state)
    }
}

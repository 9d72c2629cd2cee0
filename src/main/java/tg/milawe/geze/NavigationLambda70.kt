/*
 * A no-argument function holding one MutableState; each invoke hands it to navigationLambda70 and
 * returns what comes back.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda70(
    @JvmField val state: MutableState<*>,
) : () -> Any? {
    override operator fun invoke(): Any? = navigationLambda70(this.state)

    companion object {
        // Static factory for Java callers.
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda70 =
            NavigationLambda70(state = state)
    }
}

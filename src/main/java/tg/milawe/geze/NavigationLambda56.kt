/*
 * Wraps one MutableState as a no-argument function whose invoke delegates to navigationLambda56
 * and returns what it returns.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda56(
    @JvmField val state: MutableState<*>,
) : () -> Any? {
    override operator fun invoke(): Any? = navigationLambda56(this.state)

    companion object {
        // Static factory, callable from Java.
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda56 =
            NavigationLambda56(state = state)
    }
}

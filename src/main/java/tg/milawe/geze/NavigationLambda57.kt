/*
 * Holds one MutableState and hands it to navigationLambda57 each time this no-argument function is
 * invoked, returning that result as-is.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda57(
    @JvmField val state: MutableState<*>,
) : () -> Any? {
    override operator fun invoke(): Any? = navigationLambda57(this.state)

    companion object {
        // Java-visible factory equivalent to the constructor.
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda57 =
            NavigationLambda57(state = state)
    }
}

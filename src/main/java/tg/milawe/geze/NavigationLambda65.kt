/*
 * No-argument function object over one MutableState; invoke forwards it to navigationLambda65 and
 * returns that result unchanged.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda65(
    @JvmField val state: MutableState<*>,
) : () -> Any? {
    override operator fun invoke(): Any? = navigationLambda65(this.state)

    companion object {
        // Static factory for Java callers.
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda65 =
            NavigationLambda65(state = state)
    }
}

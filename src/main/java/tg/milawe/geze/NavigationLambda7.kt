/*
 * Holds one MutableState; invoked with a Boolean, it passes the state and the flag to
 * navigationLambda7 and returns the result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda7(
    @JvmField val state: MutableState<*>,
) : (Boolean) -> Any? {
    override operator fun invoke(value: Boolean): Any? = navigationLambda7(this.state, value)

    companion object {
        // @JvmStatic factory for Java callers.
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda7 =
            NavigationLambda7(state = state)
    }
}

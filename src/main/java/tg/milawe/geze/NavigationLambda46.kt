/*
 * Binds one MutableState to a (Boolean) -> Any? function; invoke passes that state and the Boolean
 * to navigationLambda46.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda46(
    @JvmField val state: MutableState<*>,
) : (Boolean) -> Any? {
    override operator fun invoke(value: Boolean): Any? = navigationLambda46(this.state, value)

    companion object {
        // Static factory for Java callers.
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda46 =
            NavigationLambda46(state = state)
    }
}

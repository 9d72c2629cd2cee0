/*
 * Binds one MutableState to a (String) -> Any? function; invoke sends the state and the incoming
 * string to navigationLambda6.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda6(
    @JvmField val state: MutableState<*>,
) : (String) -> Any? {
    override operator fun invoke(value: String): Any? = navigationLambda6(this.state, value)

    companion object {
        // Static factory for Java callers.
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda6 =
            NavigationLambda6(state = state)
    }
}

/*
 * Each invoke of this no-argument function passes the single held MutableState to
 * navigationLambda58 and returns that call's result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda58(
    @JvmField val state: MutableState<*>,
) : () -> Any? {
    override operator fun invoke(): Any? = navigationLambda58(this.state)

    companion object {
        // @JvmStatic factory for Java callers.
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda58 =
            NavigationLambda58(state = state)
    }
}

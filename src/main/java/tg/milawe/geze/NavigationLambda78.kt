/*
 * Captures one Compose MutableState and makes it a no-argument callback. Each call runs
 * navigationLambda78 on that state and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda78(
    @JvmField val state: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? =
        navigationLambda78(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda78 =
            NavigationLambda78(state)
    }
}

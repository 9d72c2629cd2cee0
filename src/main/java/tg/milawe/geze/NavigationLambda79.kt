/*
 * Captures one Compose MutableState and makes it a no-argument callback. Each call runs
 * navigationLambda79 on that state and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda79(
    @JvmField val state: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? =
        navigationLambda79(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda79 =
            NavigationLambda79(state)
    }
}

/*
 * Captures one Compose MutableState and makes it a no-argument callback. Each call runs
 * navigationLambda93 on that state and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda93(
    @JvmField val state: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? =
        navigationLambda93(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda93 =
            NavigationLambda93(state)
    }
}

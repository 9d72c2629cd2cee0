/*
 * Captures one Compose MutableState and makes it a no-argument callback. Each call runs
 * navigationLambda85 on that state and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda85(
    @JvmField val state: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? =
        navigationLambda85(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda85 =
            NavigationLambda85(state)
    }
}

/*
 * Captures one Compose MutableState and makes it a no-argument callback. Each call runs
 * navigationLambda76 on that state and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda76(
    @JvmField val state: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? =
        navigationLambda76(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda76 =
            NavigationLambda76(state)
    }
}

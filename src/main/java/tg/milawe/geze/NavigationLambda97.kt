/*
 * Captures one Compose MutableState and makes it a no-argument callback. Each call runs
 * navigationLambda97 on that state and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda97(
    @JvmField val state: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? =
        navigationLambda97(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda97 =
            NavigationLambda97(state)
    }
}

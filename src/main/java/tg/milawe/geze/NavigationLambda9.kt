/*
 * Captures one Compose MutableState and makes it a callback that takes an Ecran. Each call passes
 * the state and the Ecran to navigationLambda9 and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda9(
    @JvmField val state: MutableState<*>,
) : (Ecran) -> Any? {

    override fun invoke(ecran: Ecran): Any? =
        navigationLambda9(state, ecran)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda9 =
            NavigationLambda9(state)
    }
}

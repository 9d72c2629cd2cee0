/*
 * Binds one MutableState to a function over ResultatSortie.Prete values; invoke forwards the state
 * and the received value to navigationLambda5 and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState
import tg.milawe.geze.domain.ResultatSortie

class NavigationLambda5(
    @JvmField val state: MutableState<*>,
) : (ResultatSortie.Prete) -> Any? {
    override operator fun invoke(value: ResultatSortie.Prete): Any? =
        navigationLambda5(this.state, value)

    companion object {
        // Static factory mirroring the constructor.
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda5 =
            NavigationLambda5(state = state)
    }
}

/*
 * Captures a list and three Compose MutableStates and exposes them as a callback that takes a
 * String. Each call forwards them to navigationLambda94 together with the String.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda94(
    @JvmField val list: List<*>,
    @JvmField val stateA: MutableState<*>,
    @JvmField val stateB: MutableState<*>,
    @JvmField val stateC: MutableState<*>,
) : (String) -> Any? {

    /**
     * The arguments are positional: stateA, stateB and stateC reach navigationLambda94 in
     * constructor order, so swapping them in create changes which state fills each slot.
     */
    override fun invoke(s: String): Any? =
        navigationLambda94(list, stateA, stateB, stateC, s)

    companion object {
        @JvmStatic
        fun create(
            list: List<*>,
            stateA: MutableState<*>,
            stateB: MutableState<*>,
            stateC: MutableState<*>,
        ): NavigationLambda94 =
            NavigationLambda94(list, stateA, stateB, stateC)
    }
}

/*
 * Captures two Compose MutableStates and makes them a no-argument callback. Each call passes both
 * to navigationLambda98 and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda98(
    @JvmField val stateA: MutableState<*>,
    @JvmField val stateB: MutableState<*>,
) : () -> Any? {

    /**
     * The order matters: stateA always goes first and stateB second.
     */
    override fun invoke(): Any? =
        navigationLambda98(stateA, stateB)

    companion object {
        @JvmStatic
        fun create(stateA: MutableState<*>, stateB: MutableState<*>): NavigationLambda98 =
            NavigationLambda98(stateA, stateB)
    }
}

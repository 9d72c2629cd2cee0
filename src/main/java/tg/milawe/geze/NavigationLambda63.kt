/*
 * Pairs one MutableState with a Boolean received at call time and forwards both to
 * navigationLambda63, returning its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda63(
    @JvmField val state: MutableState<*>,
) : (Boolean) -> Any? {
    override operator fun invoke(value: Boolean): Any? =
        navigationLambda63(this.state, value)

    companion object {
        // Static factory usable from Java.
        @JvmStatic
        fun create(state: MutableState<*>): NavigationLambda63 =
            NavigationLambda63(state = state)
    }
}

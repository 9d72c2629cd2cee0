/*
 * Captures four MutableState references and exposes them as a no-argument function; invoke
 * forwards all four in declaration order to navigationLambda45, so swapping constructor arguments
 * changes which state that function sees in each slot.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda45(
    @JvmField val first: MutableState<*>,
    @JvmField val second: MutableState<*>,
    @JvmField val third: MutableState<*>,
    @JvmField val fourth: MutableState<*>,
) : () -> Any? {
    override operator fun invoke(): Any? =
        navigationLambda45(this.first, this.second, this.third, this.fourth)

    companion object {
        // @JvmStatic factory taking the states in the constructor's order and passing them by
        // name, so each parameter lands in the field of the same name.
        @JvmStatic
        fun create(
            first: MutableState<*>,
            second: MutableState<*>,
            third: MutableState<*>,
            fourth: MutableState<*>,
        ): NavigationLambda45 =
            NavigationLambda45(
                first = first,
                second = second,
                third = third,
                fourth = fourth,
            )
    }
}

/*
 * Captures three MutableState references and implements (String) -> Any?; invoke passes first,
 * second and third, then the string argument last, to navigationLambda41 and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda41(
    @JvmField val first: MutableState<*>,
    @JvmField val second: MutableState<*>,
    @JvmField val third: MutableState<*>,
) : (String) -> Any? {
    override operator fun invoke(value: String): Any? =
        navigationLambda41(this.first, this.second, this.third, value)

    companion object {
        // Static factory; @JvmStatic exposes it to Java without the Companion qualifier.
        @JvmStatic
        fun create(first: MutableState<*>, second: MutableState<*>, third: MutableState<*>): NavigationLambda41 =
            NavigationLambda41(first = first, second = second, third = third)
    }
}

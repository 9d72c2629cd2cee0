/*
 * Forwards two captured MutableState references, first then second, to navigationLambda67 whenever
 * this no-argument function is invoked.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda67(
    @JvmField val first: MutableState<*>,
    @JvmField val second: MutableState<*>,
) : () -> Any? {
    override operator fun invoke(): Any? = navigationLambda67(this.first, this.second)

    companion object {
        // @JvmStatic factory with the constructor's parameter order.
        @JvmStatic
        fun create(first: MutableState<*>, second: MutableState<*>): NavigationLambda67 =
            NavigationLambda67(first = first, second = second)
    }
}

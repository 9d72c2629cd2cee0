/*
 * Function object over two MutableState references; calling it with no argument forwards them,
 * first then second, to navigationLambda43 and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda43(
    @JvmField val first: MutableState<*>,
    @JvmField val second: MutableState<*>,
) : () -> Any? {
    override operator fun invoke(): Any? = navigationLambda43(this.first, this.second)

    companion object {
        // Java-visible static factory, equivalent to the constructor.
        @JvmStatic
        fun create(first: MutableState<*>, second: MutableState<*>): NavigationLambda43 =
            NavigationLambda43(first = first, second = second)
    }
}

/*
 * Holds two MutableState references and, when invoked with no argument, hands them in order to
 * navigationLambda4 and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda4(
    @JvmField val first: MutableState<*>,
    @JvmField val second: MutableState<*>,
) : () -> Any? {
    override operator fun invoke(): Any? = navigationLambda4(this.first, this.second)

    companion object {
        // Static factory that Java can call as NavigationLambda4.create, without going through
        // Companion.
        @JvmStatic
        fun create(first: MutableState<*>, second: MutableState<*>): NavigationLambda4 =
            NavigationLambda4(first = first, second = second)
    }
}

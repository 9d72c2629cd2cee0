/*
 * Three captured MutableState references plus a String supplied at call time go to
 * navigationLambda49, states first in field order, and invoke returns that result unchanged.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class NavigationLambda49(
    @JvmField val first: MutableState<*>,
    @JvmField val second: MutableState<*>,
    @JvmField val third: MutableState<*>,
) : (String) -> Any? {
    override operator fun invoke(value: String): Any? =
        navigationLambda49(this.first, this.second, this.third, value)

    companion object {
        // @JvmStatic factory, usable from Java as NavigationLambda49.create.
        @JvmStatic
        fun create(first: MutableState<*>, second: MutableState<*>, third: MutableState<*>): NavigationLambda49 =
            NavigationLambda49(first = first, second = second, third = third)
    }
}

/*
 * Captures a GezeViewModel and two MutableState references; as a (String) -> Any? it forwards
 * model, first, second and then the string to navigationLambda50, returning that result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda50(
    @JvmField val model: GezeViewModel,
    @JvmField val first: MutableState<*>,
    @JvmField val second: MutableState<*>,
) : (String) -> Any? {
    override operator fun invoke(value: String): Any? =
        navigationLambda50(this.model, this.first, this.second, value)

    companion object {
        // @JvmStatic factory; Java callers use NavigationLambda50.create(model, first, second).
        @JvmStatic
        fun create(model: GezeViewModel, first: MutableState<*>, second: MutableState<*>): NavigationLambda50 =
            NavigationLambda50(model = model, first = first, second = second)
    }
}

/*
 * Keeps a GezeViewModel and two MutableState references; called with a string, it forwards model,
 * first, second and that string, in that order, to navigationLambda60 and returns the outcome.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda60(
    @JvmField val model: GezeViewModel,
    @JvmField val first: MutableState<*>,
    @JvmField val second: MutableState<*>,
) : (String) -> Any? {
    override operator fun invoke(value: String): Any? =
        navigationLambda60(this.model, this.first, this.second, value)

    companion object {
        // @JvmStatic factory; Java calls NavigationLambda60.create.
        @JvmStatic
        fun create(model: GezeViewModel, first: MutableState<*>, second: MutableState<*>): NavigationLambda60 =
            NavigationLambda60(model = model, first = first, second = second)
    }
}

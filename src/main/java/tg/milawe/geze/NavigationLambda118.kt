/*
 * A no-argument callback that hands the captured model and one-argument function to
 * navigationAction118 each time it runs.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda118(val model: GezeViewModel, val function: (Any?) -> Any?) : () -> Any?{
    override fun invoke() = navigationAction118(model, function)
    companion object {
        @JvmStatic fun create(model: GezeViewModel, function: (Any?) -> Any?) = NavigationLambda118(model, function)
    }
}

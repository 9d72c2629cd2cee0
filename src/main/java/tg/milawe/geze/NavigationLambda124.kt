/*
 * A no-argument callback that hands the captured model and one-argument function to
 * navigationAction124 each time it runs.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda124(val model: GezeViewModel, val function: (Any?) -> Any?) : () -> Any?{
    override fun invoke() = navigationAction124(model, function)
    companion object {
        @JvmStatic fun create(model: GezeViewModel, function: (Any?) -> Any?) = NavigationLambda124(model, function)
    }
}

/*
 * Adapts a GezeViewModel into a Granularite callback, so each call forwards the model and argument
 * to navigationAction1.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.Granularite

class NavigationLambda1(val model: GezeViewModel) : (Granularite) -> Any?{
    override fun invoke(p1: Granularite) = navigationAction1(model, p1)
    companion object {
        @JvmStatic fun create(model: GezeViewModel) = NavigationLambda1(model)
    }
}

/*
 * Casts each incoming argument to Devise and forwards it with the captured model to
 * navigationAction128.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda128(val model: GezeViewModel) : (Any?) -> Any?{
    override fun invoke(p1: Any?) = navigationAction128(model, p1 as Devise)
    companion object {
        @JvmStatic fun create(model: GezeViewModel) = NavigationLambda128(model)
    }
}

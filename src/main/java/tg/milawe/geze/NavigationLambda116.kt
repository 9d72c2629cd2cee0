/*
 * Casts each incoming argument to Long and forwards it with the captured model to
 * navigationAction116.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda116(val model: GezeViewModel) : (Any?) -> Any?{
    override fun invoke(p1: Any?) = navigationAction116(model, p1 as Long)
    companion object {
        @JvmStatic fun create(model: GezeViewModel) = NavigationLambda116(model)
    }
}

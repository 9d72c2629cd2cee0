/*
 * Casts each incoming argument to Long and forwards it with the captured model to
 * navigationAction119.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda119(val model: GezeViewModel) : (Any?) -> Any?{
    override fun invoke(p1: Any?) = navigationAction119(model, p1 as Long)
    companion object {
        @JvmStatic fun create(model: GezeViewModel) = NavigationLambda119(model)
    }
}

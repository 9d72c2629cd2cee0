/*
 * Casts each incoming argument to Long and forwards it with the captured model to
 * navigationAction117.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda117(val model: GezeViewModel) : (Any?) -> Any?{
    override fun invoke(p1: Any?) = navigationAction117(model, p1 as Long)
    companion object {
        @JvmStatic fun create(model: GezeViewModel) = NavigationLambda117(model)
    }
}

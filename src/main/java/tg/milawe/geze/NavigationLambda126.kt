/*
 * Casts each incoming argument to String and forwards it with the captured model to
 * navigationAction126.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda126(val model: GezeViewModel) : (Any?) -> Any?{
    override fun invoke(p1: Any?) = navigationAction126(model, p1 as String)
    companion object {
        @JvmStatic fun create(model: GezeViewModel) = NavigationLambda126(model)
    }
}

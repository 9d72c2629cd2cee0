/*
 * Keeps a GezeViewModel and forwards it, with the single argument cast to Granularite, to
 * navigationLambda28, returning that call's result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.Granularite

class NavigationLambda28(
    val model: GezeViewModel
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        return navigationLambda28(model, p1 as Granularite)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda28 {
            return NavigationLambda28(model)
        }
    }
}

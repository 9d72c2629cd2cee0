/*
 * Holds a GezeViewModel and hands it, together with the single argument cast to String, to
 * navigationLambda330.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda330(
    val model: GezeViewModel
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        return navigationLambda330(model, p1 as String)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda330 {
            return NavigationLambda330(model)
        }
    }
}

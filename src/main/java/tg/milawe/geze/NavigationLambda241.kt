/*
 * Keeps a GezeViewModel and, on a one-argument call, hands it and the argument cast to String to
 * navigationLambda241.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda241(
    val model: GezeViewModel
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        return navigationLambda241(model, p1 as String)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda241 {
            return NavigationLambda241(model)
        }
    }
}

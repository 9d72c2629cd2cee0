/*
 * Holds a GezeViewModel and, on a one-argument call, passes it with that argument cast to String
 * to navigationLambda27.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda27(
    val model: GezeViewModel
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        return navigationLambda27(model, p1 as String)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda27 {
            return NavigationLambda27(model)
        }
    }
}

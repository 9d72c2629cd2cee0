/*
 * Holds a GezeViewModel and, when invoked with one argument, casts it to String and passes both to
 * navigationLambda240.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda240(
    val model: GezeViewModel
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        return navigationLambda240(model, p1 as String)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda240 {
            return NavigationLambda240(model)
        }
    }
}

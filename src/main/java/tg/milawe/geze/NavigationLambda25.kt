/*
 * Holds a GezeViewModel and forwards it, with the single argument cast to TypeRapport, to
 * navigationLambda25; an argument of any other type throws ClassCastException.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.TypeRapport
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda25(
    val model: GezeViewModel
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        return navigationLambda25(model, p1 as TypeRapport)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda25 {
            return NavigationLambda25(model)
        }
    }
}

/*
 * Holds a GezeViewModel and forwards it, with two arguments each cast to LocalDate, to
 * navigationLambda29; a non-LocalDate argument throws ClassCastException.
 */
package tg.milawe.geze

import kotlinx.datetime.LocalDate
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda29(
    val model: GezeViewModel
) : Function2<Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any): Any {
        return navigationLambda29(model, p1 as LocalDate, p2 as LocalDate)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda29 {
            return NavigationLambda29(model)
        }
    }
}

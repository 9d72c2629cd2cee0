/*
 * Captures a GezeViewModel. A two-argument call casts both arguments to LocalDate and passes them
 * after the model to navigationLambda3.
 */
package tg.milawe.geze

import kotlinx.datetime.LocalDate
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda3(
    val model: GezeViewModel
) : Function2<Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any): Any {
        return navigationLambda3(model, p1 as LocalDate, p2 as LocalDate)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda3 {
            return NavigationLambda3(model)
        }
    }
}

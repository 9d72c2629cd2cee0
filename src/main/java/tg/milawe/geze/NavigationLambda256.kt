/*
 * Binds a GezeViewModel so that every four-argument call goes to navigationLambda256 with it
 * placed first.
 */
package tg.milawe.geze

import kotlinx.datetime.LocalDate
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda256(
    val model: GezeViewModel
) : Function4<Any, Any, Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any, p3: Any, p4: Any): Any {
        // The casts expect String, String, Long and LocalDate in that order.
        return navigationLambda256(model, p1 as String, p2 as String, p3 as Long, p4 as LocalDate)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda256 {
            return NavigationLambda256(model)
        }
    }
}

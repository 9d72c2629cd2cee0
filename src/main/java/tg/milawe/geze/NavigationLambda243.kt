/*
 * Binds a GezeViewModel so that each four-argument call reaches navigationLambda243 with it first.
 */
package tg.milawe.geze

import kotlinx.datetime.LocalDate
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda243(
    val model: GezeViewModel
) : Function4<Any, Any, Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any, p3: Any, p4: Any): Any {
        // The arguments are cast in order to String, String, Long and LocalDate, and a mismatch
        // throws ClassCastException before the call.
        return navigationLambda243(model, p1 as String, p2 as String, p3 as Long, p4 as LocalDate)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda243 {
            return NavigationLambda243(model)
        }
    }
}

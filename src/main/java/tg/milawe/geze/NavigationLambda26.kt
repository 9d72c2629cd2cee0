/*
 * Holds a GezeViewModel. Its one-argument invoke casts the argument to Rapports.Croisement and
 * passes both to navigationLambda26, returning the result.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.Rapports
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda26(
    val model: GezeViewModel
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        return navigationLambda26(model, p1 as Rapports.Croisement)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda26 {
            return NavigationLambda26(model)
        }
    }
}

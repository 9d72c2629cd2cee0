/*
 * Binds a GezeViewModel and a FicheCompte to navigationLambda253 for three-argument calls.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.FicheCompte
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda253(
    val model: GezeViewModel,
    val compte: FicheCompte
) : Function3<Any, Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any, p3: Any): Any {
        // The arguments must be a String followed by two Longs; otherwise the cast throws
        // ClassCastException.
        return navigationLambda253(model, compte, p1 as String, p2 as Long, p3 as Long)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel, compte: FicheCompte): NavigationLambda253 {
            return NavigationLambda253(model, compte)
        }
    }
}

/*
 * Binds a view model so that it can be called with an Int. Each call passes the view model and the
 * Int to navigationLambda84 and returns its result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda84(
    @JvmField val model: GezeViewModel,
) : (Int) -> Any? {

    override fun invoke(value: Int): Any? =
        navigationLambda84(model, value)

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda84 =
            NavigationLambda84(model)
    }
}

/*
 * Binds a view model so that it can be called with a Boolean. Each call passes the view model and
 * the flag to navigationLambda87 and returns its result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda87(
    @JvmField val model: GezeViewModel,
) : (Boolean) -> Any? {

    override fun invoke(value: Boolean): Any? =
        navigationLambda87(model, value)

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda87 =
            NavigationLambda87(model)
    }
}

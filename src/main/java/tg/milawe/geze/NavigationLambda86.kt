/*
 * Binds a view model so that it can be called with a Boolean. Each call passes the view model and
 * the flag to navigationLambda86 and returns its result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda86(
    @JvmField val model: GezeViewModel,
) : (Boolean) -> Any? {

    override fun invoke(value: Boolean): Any? =
        navigationLambda86(model, value)

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda86 =
            NavigationLambda86(model)
    }
}

/*
 * Holds a view model and a no-argument function, and exposes them as a Boolean callback. Each call
 * forwards the model, the function and the flag to navigationLambda90 and returns its result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda90(
    @JvmField val model: GezeViewModel,
    @JvmField val function: Function0<*>,
) : (Boolean) -> Any? {

    override fun invoke(value: Boolean): Any? =
        navigationLambda90(model, function, value)

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel, function: Function0<*>): NavigationLambda90 =
            NavigationLambda90(model, function)
    }
}

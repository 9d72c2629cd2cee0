/*
 * Turns a captured function and view model into a (Boolean) -> Any? callback: each call passes
 * both fields and the Boolean to navigationLambda73 and returns whatever it returns.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda73(
    @JvmField val function: Function0<*>,
    @JvmField val model: GezeViewModel,
) : (Boolean) -> Any? {

    override fun invoke(value: Boolean): Any? =
        navigationLambda73(function, model, value)

    companion object {
        // JvmStatic lets Java code call NavigationLambda73.create directly instead of going
        // through the Companion instance.
        @JvmStatic
        fun create(function: Function0<*>, model: GezeViewModel): NavigationLambda73 =
            NavigationLambda73(function, model)
    }
}

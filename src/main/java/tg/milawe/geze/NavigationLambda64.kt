/*
 * Binds a GezeViewModel to a (String) -> Any? function; invoke passes the model and the string to
 * navigationLambda64.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda64(
    @JvmField val model: GezeViewModel,
) : (String) -> Any? {
    override operator fun invoke(value: String): Any? = navigationLambda64(this.model, value)

    companion object {
        // @JvmStatic factory for Java callers.
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda64 =
            NavigationLambda64(model = model)
    }
}

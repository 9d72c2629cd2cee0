/*
 * Captures a no-argument callback and a GezeViewModel; invoked with a Boolean, it forwards
 * callback, model and flag, in that order, to navigationLambda72 and returns its result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda72(
    @JvmField val callback: () -> Any?,
    @JvmField val model: GezeViewModel,
) : (Boolean) -> Any? {
    override operator fun invoke(value: Boolean): Any? =
        navigationLambda72(this.callback, this.model, value)

    companion object {
        // @JvmStatic factory; the callback comes before the model here, matching the constructor.
        @JvmStatic
        fun create(callback: () -> Any?, model: GezeViewModel): NavigationLambda72 =
            NavigationLambda72(callback = callback, model = model)
    }
}

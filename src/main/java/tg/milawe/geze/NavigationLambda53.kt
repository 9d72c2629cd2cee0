/*
 * Holds a GezeViewModel and a one-argument callback; invoked with a Boolean, it passes model,
 * callback and that flag to navigationLambda53 and returns the result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda53(
    @JvmField val model: GezeViewModel,
    @JvmField val callback: (Any?) -> Any?,
) : (Boolean) -> Any? {
    override operator fun invoke(value: Boolean): Any? =
        navigationLambda53(this.model, this.callback, value)

    companion object {
        // @JvmStatic factory mirroring the constructor.
        @JvmStatic
        fun create(model: GezeViewModel, callback: (Any?) -> Any?): NavigationLambda53 =
            NavigationLambda53(model = model, callback = callback)
    }
}

/*
 * Holds a GezeViewModel and a one-argument callback and accepts a star-projected Set; invoke
 * passes model, callback and the set to navigationLambda61 and returns its result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda61(
    @JvmField val model: GezeViewModel,
    @JvmField val callback: (Any?) -> Any?,
) : (Set<*>) -> Any? {
    override operator fun invoke(value: Set<*>): Any? =
        navigationLambda61(this.model, this.callback, value)

    companion object {
        // Static factory mirroring the constructor.
        @JvmStatic
        fun create(model: GezeViewModel, callback: (Any?) -> Any?): NavigationLambda61 =
            NavigationLambda61(model = model, callback = callback)
    }
}

/*
 * Wraps a GezeViewModel as a no-argument function whose invoke calls navigationLambda69 with it
 * and returns the result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda69(
    @JvmField val model: GezeViewModel,
) : () -> Any? {
    override operator fun invoke(): Any? = navigationLambda69(this.model)

    companion object {
        // Factory callable from Java.
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda69 =
            NavigationLambda69(model = model)
    }
}

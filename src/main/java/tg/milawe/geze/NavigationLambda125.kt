/*
 * A no-argument callback that calls navigationAction125 with the captured model and returns its
 * result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda125(val model: GezeViewModel) : () -> Any?{
    override fun invoke() = navigationAction125(model)
    companion object {
        @JvmStatic fun create(model: GezeViewModel) = NavigationLambda125(model)
    }
}

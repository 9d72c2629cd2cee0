/*
 * A no-argument callback that calls navigationAction12 with the captured Tactile first and the
 * model second, in the same order as the constructor.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.composants.Tactile

class NavigationLambda12(val tactile: Tactile, val model: GezeViewModel) : () -> Any?{
    override fun invoke() = navigationAction12(tactile, model)
    companion object {
        @JvmStatic fun create(tactile: Tactile, model: GezeViewModel) = NavigationLambda12(tactile, model)
    }
}

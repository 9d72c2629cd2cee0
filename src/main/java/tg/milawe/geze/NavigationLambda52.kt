/*
 * Captures a GezeViewModel, a Tactile, a one-argument callback and a Devise, and implements a
 * two-String function. Invoke forwards the four captured values in field order, followed by the
 * two strings in call order, to navigationLambda52. The fields are @JvmField, so Java reads them
 * directly without getters.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.composants.Tactile

class NavigationLambda52(
    @JvmField val model: GezeViewModel,
    @JvmField val tactile: Tactile,
    @JvmField val callback: (Any?) -> Any?,
    @JvmField val devise: Devise,
) : (String, String) -> Any? {
    override operator fun invoke(first: String, second: String): Any? =
        navigationLambda52(this.model, this.tactile, this.callback, this.devise, first, second)

    companion object {
        // Factory with the same parameter order as the constructor.
        @JvmStatic
        fun create(
            model: GezeViewModel,
            tactile: Tactile,
            callback: (Any?) -> Any?,
            devise: Devise,
        ): NavigationLambda52 =
            NavigationLambda52(
                model = model,
                tactile = tactile,
                callback = callback,
                devise = devise,
            )
    }
}

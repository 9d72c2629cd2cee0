/*
 * Exposes the view model's effacerLogo call as a no-argument function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class EffacerLogo(private val model: GezeViewModel) : () -> Unit {
    override fun invoke() = model.effacerLogo()
}

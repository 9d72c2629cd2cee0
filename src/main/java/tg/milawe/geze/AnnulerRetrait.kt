/*
 * Exposes the view model's annulerRetrait call as a no-argument function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class AnnulerRetrait(private val model: GezeViewModel) : () -> Unit {
    override fun invoke() = model.annulerRetrait()
}

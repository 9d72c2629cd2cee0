/*
 * Exposes the view model's chargerComptesGoogle call as a no-argument function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class ChargerComptesGoogle(private val model: GezeViewModel) : () -> Unit {
    override fun invoke() = model.chargerComptesGoogle()
}

/*
 * Exposes the view model's chargerSessionsWeb call as a no-argument function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class ChargerSessionsWeb(private val model: GezeViewModel) : () -> Unit {
    override fun invoke() = model.chargerSessionsWeb()
}

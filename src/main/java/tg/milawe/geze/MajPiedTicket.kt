/*
 * Passes each new value straight to the model's majPiedTicket as a function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class MajPiedTicket(private val model: GezeViewModel) : (String) -> Unit {
    override fun invoke(valeur: String) = model.majPiedTicket(valeur)
}

/*
 * Passes each new value straight to the model's majSousTitreTicket as a function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class MajSousTitreTicket(private val model: GezeViewModel) : (String) -> Unit {
    override fun invoke(valeur: String) = model.majSousTitreTicket(valeur)
}

/*
 * Passes each new lieu value straight to the model's majLieu as a function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class MajLieu(private val model: GezeViewModel) : (String) -> Unit {
    override fun invoke(valeur: String) = model.majLieu(valeur)
}

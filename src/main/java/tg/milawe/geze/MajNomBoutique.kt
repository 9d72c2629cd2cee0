/*
 * Passes each new value straight to the model's majNomBoutique as a function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class MajNomBoutique(private val model: GezeViewModel) : (String) -> Unit {
    override fun invoke(valeur: String) = model.majNomBoutique(valeur)
}

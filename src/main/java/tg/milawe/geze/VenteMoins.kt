/*
 * Passes a line id straight to the model's venteMoins as a function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class VenteMoins(private val model: GezeViewModel) : (Int) -> Unit {
    override fun invoke(id: Int) = model.venteMoins(id)
}

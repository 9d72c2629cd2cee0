/*
 * Passes a line id straight to the model's ventePlus as a function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class VentePlus(private val model: GezeViewModel) : (Int) -> Unit {
    override fun invoke(id: Int) = model.ventePlus(id)
}

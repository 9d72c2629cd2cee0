/*
 * Passes the given email straight to the model's retirerCompteGoogle as a function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class RetirerCompteGoogle(private val model: GezeViewModel) : (String) -> Unit {
    override fun invoke(email: String) = model.retirerCompteGoogle(email)
}

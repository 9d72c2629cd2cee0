/*
 * Passes the contenu string straight to the model's choisirLogo as a function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class ChoisirLogo(private val model: GezeViewModel) : (String) -> Unit {
    override fun invoke(contenu: String) = model.choisirLogo(contenu)
}

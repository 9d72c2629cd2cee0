/*
 * Forwards nom, prix, malin and an optional code, in that order, to the model's
 * venteAjouterNouveau as one four-argument function.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class VenteAjouterNouveau(private val model: GezeViewModel) :
    (String, Long, Boolean, String?) -> Unit {
    override fun invoke(nom: String, prix: Long, malin: Boolean, code: String?) =
        model.venteAjouterNouveau(nom, prix, malin, code)
}

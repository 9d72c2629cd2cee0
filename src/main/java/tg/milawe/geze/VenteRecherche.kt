/*
 * Passes each search string straight to the model's venteRecherche as a function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class VenteRecherche(private val model: GezeViewModel) : (String) -> Unit {
    override fun invoke(requete: String) = model.venteRecherche(requete)
}

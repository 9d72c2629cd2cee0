/*
 * Forwards a typed name unchanged to GezeViewModel.creerEtChoisirCategorie through a one-argument
 * String callback.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

private class CreerEtChoisirCategorieFunction(private val viewModel: GezeViewModel) : (String) -> Unit {
    override fun invoke(nom: String) {
        viewModel.creerEtChoisirCategorie(nom)
    }
}

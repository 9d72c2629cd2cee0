/*
 * Forwards a typed name unchanged to GezeViewModel.creerEtChoisirPersonne through a one-argument
 * String callback.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

private class CreerEtChoisirPersonneFunction(private val viewModel: GezeViewModel) : (String) -> Unit {
    override fun invoke(nom: String) {
        viewModel.creerEtChoisirPersonne(nom)
    }
}

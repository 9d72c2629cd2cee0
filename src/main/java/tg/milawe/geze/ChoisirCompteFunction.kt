/*
 * Forwards a chosen account id unchanged to GezeViewModel.choisirCompte through a one-argument
 * String callback.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

private class ChoisirCompteFunction(private val viewModel: GezeViewModel) : (String) -> Unit {
    override fun invoke(idCompte: String) {
        viewModel.choisirCompte(idCompte)
    }
}

/*
 * Forwards the horsCompte flag, true or false, unchanged to GezeViewModel.choisirHorsCompte as a
 * Boolean callback.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

private class ChoisirHorsCompteFunction(private val viewModel: GezeViewModel) : (Boolean) -> Unit {
    override fun invoke(horsCompte: Boolean) {
        viewModel.choisirHorsCompte(horsCompte)
    }
}

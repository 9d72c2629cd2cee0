/*
 * Wraps GezeViewModel.choisirSourceTransfert as a String callback, forwarding the account id
 * unchanged.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

private class ChoisirSourceTransfertFunction(private val viewModel: GezeViewModel) : (String) -> Unit {
    override fun invoke(idCompte: String) {
        viewModel.choisirSourceTransfert(idCompte)
    }
}

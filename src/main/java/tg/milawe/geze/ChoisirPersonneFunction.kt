/*
 * Adapts GezeViewModel.choisirPersonne to a two-argument function type, forwarding personne and
 * compteSelectionne in order, either possibly null.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

private class ChoisirPersonneFunction(private val viewModel: GezeViewModel) : (String?, String?) -> Unit {
    override fun invoke(personne: String?, compteSelectionne: String?) {
        viewModel.choisirPersonne(personne, compteSelectionne)
    }
}

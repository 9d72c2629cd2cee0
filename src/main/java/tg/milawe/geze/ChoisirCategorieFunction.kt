/*
 * Adapts GezeViewModel.choisirCategorie to a three-argument function type, forwarding type,
 * designation and selected account in that order, nulls included.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

private class ChoisirCategorieFunction(private val viewModel: GezeViewModel) : (String?, String?, String?) -> Unit {
    override fun invoke(type: String?, designation: String?, compteSelectionne: String?) {
        viewModel.choisirCategorie(type, designation, compteSelectionne)
    }
}

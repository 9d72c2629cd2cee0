/*
 * Exposes GezeViewModel.peutVoirLeTicket as a String-to-Boolean predicate, returning the view
 * model's answer for the given ticket id.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

private class PeutVoirLeTicketFunction(private val viewModel: GezeViewModel) : (String) -> Boolean {
    override fun invoke(idTicket: String): Boolean = viewModel.peutVoirLeTicket(idTicket)
}

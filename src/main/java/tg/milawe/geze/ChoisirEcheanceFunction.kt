/*
 * Exposes GezeViewModel.choisirEcheance as a callback taking a nullable LocalDate; a null date is
 * forwarded as is.
 */
package tg.milawe.geze

import kotlinx.datetime.LocalDate
import tg.milawe.geze.ui.GezeViewModel

private class ChoisirEcheanceFunction(private val viewModel: GezeViewModel) : (LocalDate?) -> Unit {
    override fun invoke(echeance: LocalDate?) {
        viewModel.choisirEcheance(echeance)
    }
}

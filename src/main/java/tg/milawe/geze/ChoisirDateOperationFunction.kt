/*
 * Exposes GezeViewModel.choisirDateOperation as a LocalDate callback; the date is passed on
 * untouched and cannot be null.
 */
package tg.milawe.geze

import kotlinx.datetime.LocalDate
import tg.milawe.geze.ui.GezeViewModel

private class ChoisirDateOperationFunction(private val viewModel: GezeViewModel) : (LocalDate) -> Unit {
    override fun invoke(date: LocalDate) {
        viewModel.choisirDateOperation(date)
    }
}

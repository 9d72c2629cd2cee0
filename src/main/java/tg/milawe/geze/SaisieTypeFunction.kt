/*
 * Forwards a selected TypeOperation value unchanged to GezeViewModel.saisieType through a
 * one-argument callback.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.GezeViewModel

private class SaisieTypeFunction(private val viewModel: GezeViewModel) : (TypeOperation) -> Unit {
    override fun invoke(type: TypeOperation) {
        viewModel.saisieType(type)
    }
}

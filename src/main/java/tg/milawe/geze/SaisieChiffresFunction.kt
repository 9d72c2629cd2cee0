/*
 * Forwards typed digits as a raw String to GezeViewModel.saisieChiffres; no parsing or filtering
 * happens here.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

private class SaisieChiffresFunction(private val viewModel: GezeViewModel) : (String) -> Unit {
    override fun invoke(chiffres: String) {
        viewModel.saisieChiffres(chiffres)
    }
}

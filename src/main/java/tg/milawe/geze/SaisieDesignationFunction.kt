/*
 * Forwards the designation text unchanged to GezeViewModel.saisieDesignation through a
 * one-argument String callback.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

private class SaisieDesignationFunction(private val viewModel: GezeViewModel) : (String) -> Unit {
    override fun invoke(designation: String) {
        viewModel.saisieDesignation(designation)
    }
}

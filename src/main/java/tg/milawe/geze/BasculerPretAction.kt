/*
 * Wraps GezeViewModel.basculerPret as a no-argument callable that forwards each invocation
 * unchanged.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

private class BasculerPretAction(private val viewModel: GezeViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.basculerPret()
    }
}

/*
 * Wraps GezeViewModel.basculerTransfert as a no-argument callable that forwards each invocation
 * unchanged.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

private class BasculerTransfertAction(private val viewModel: GezeViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.basculerTransfert()
    }
}

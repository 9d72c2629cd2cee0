/*
 * Exposes the view model's oublierLaReprise call as a no-argument function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class OublierLaReprise(private val model: GezeViewModel) : () -> Unit {
    override fun invoke() = model.oublierLaReprise()
}

/*
 * Exposes the view model's oublierLeRetrait call as a no-argument function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class OublierLeRetrait(private val model: GezeViewModel) : () -> Unit {
    override fun invoke() = model.oublierLeRetrait()
}

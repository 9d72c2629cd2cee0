/*
 * A no-argument function that calls vm.quitterPoste and returns Unit.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class QuitterPosteRef(
    private val vm: GezeViewModel,
) : () -> Unit {
    override fun invoke(): Unit = vm.quitterPoste()
}

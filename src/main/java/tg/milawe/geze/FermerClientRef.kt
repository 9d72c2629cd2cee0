/*
 * A no-argument function that calls vm.fermerClient and returns Unit.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class FermerClientRef(
    private val vm: GezeViewModel,
) : () -> Unit {
    override fun invoke(): Unit = vm.fermerClient()
}

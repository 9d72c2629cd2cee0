/*
 * Calls vm.ouvrirClient with the given client string and returns Unit.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class OuvrirClientRef(
    private val vm: GezeViewModel,
) : (String) -> Unit {
    override fun invoke(client: String): Unit = vm.ouvrirClient(client)
}

/*
 * Forwards a client name to vm.supprimerClient and returns its Boolean result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class SupprimerClientRef(
    private val vm: GezeViewModel,
) : (String) -> Boolean {
    override fun invoke(nom: String): Boolean = vm.supprimerClient(nom)
}

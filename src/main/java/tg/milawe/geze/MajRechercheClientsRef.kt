/*
 * Passes the search text unchanged to vm.majRechercheClients as a (String) -> Unit.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class MajRechercheClientsRef(
    private val vm: GezeViewModel,
) : (String) -> Unit {
    override fun invoke(recherche: String): Unit = vm.majRechercheClients(recherche)
}

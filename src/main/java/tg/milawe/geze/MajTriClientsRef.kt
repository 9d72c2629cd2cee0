/*
 * Exposes vm.majTriClients as a (TriClient) -> Unit and passes the sort value straight through.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.TriClient
import tg.milawe.geze.ui.GezeViewModel

internal class MajTriClientsRef(
    private val vm: GezeViewModel,
) : (TriClient) -> Unit {
    override fun invoke(tri: TriClient): Unit = vm.majTriClients(tri)
}

/*
 * Exposes vm.majFiltreClients as a (FiltreClient) -> Unit and passes the given filter straight
 * through.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.FiltreClient
import tg.milawe.geze.ui.GezeViewModel

internal class MajFiltreClientsRef(
    private val vm: GezeViewModel,
) : (FiltreClient) -> Unit {
    override fun invoke(filtre: FiltreClient): Unit = vm.majFiltreClients(filtre)
}

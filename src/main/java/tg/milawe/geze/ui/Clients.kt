/*
 * Wraps the client filter, sort order, sales and sale lines into a GezeViewModel.VueClients
 * without doing any work on them here.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.FiltreClient
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.TriClient
import tg.milawe.geze.domain.Vente

suspend fun clients(
    filtre: FiltreClient,
    tri: TriClient,
    ventes: List<Vente>,
    lignes: List<LigneVente>
): GezeViewModel.VueClients = GezeViewModel.VueClients(
    filtre, tri, ventes, lignes
)

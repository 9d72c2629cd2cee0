package tg.milawe.geze.ui

import tg.milawe.geze.domain.Clients
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.FiltreClient
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Personne

/**
 * Le carnet prêt à l'affichage : les fiches visibles, puis leur compte
 * dans chaque filtre (décompte calculé sur la liste complète).
 */
internal suspend fun GezeViewModel.clientsListe(
    personnes: List<Personne>,
    dettes: List<Dette>,
    operations: List<Operation>,
    recherche: String,
    vue: GezeViewModel.VueClients
): GezeViewModel.ClientsListe {
    // Built with FiltreClient.TOUS so the per-filter counts cover every client matching the
    // search, whatever filter is selected.
    val fiches = Clients.liste(
        personnes, dettes, operations,
        vue.ventes, vue.lignes,
        recherche, FiltreClient.TOUS, vue.tri
    )
    // The selected filter is applied only after counting and keeps the order set by vue.tri.
    val visibles = fiches.filter { vue.filtre.garde(it) }
    return GezeViewModel.ClientsListe(visibles, Clients.compteParFiltre(fiches))
}

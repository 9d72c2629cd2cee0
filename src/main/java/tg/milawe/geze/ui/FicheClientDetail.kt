/*
 * Builds a client's detail by unpacking the operations and sales pair and passing everything to
 * Clients.detail, only when a client id is present.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Clients
import tg.milawe.geze.domain.DetailClient
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.Vente

/** Le détail d'un client ; null sans client. */
internal suspend fun ficheClientDetail(
    clientId: String?,
    cat: List<Personne>,
    fidelite: List<Dette>,
    op: Pair<List<Operation>, List<Vente>>,
    lignes: List<LigneVente>,
): DetailClient? {
    val (ops, ventes) = op
    // A null clientId short-circuits to null without calling Clients.detail.
    return clientId?.let { id ->
        Clients.detail(
            id,
            cat,
            fidelite,
            ops,
            ventes,
            lignes,
        )
    }
}

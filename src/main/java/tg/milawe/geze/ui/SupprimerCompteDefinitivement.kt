/*
 * Permanently deletes an account by rewriting its orphan transfers, erasing its operations and
 * debts, then erasing the account.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.DemolitionCompte
import tg.milawe.geze.domain.SuppressionCompte

internal suspend fun GezeViewModel.supprimerCompteDefinitivement(
    demo: DemolitionCompte,
    id: String,
    now: Long,
) {
    demo.transfertsOrphelins.forEach { op ->
        graph.operations.modifier(SuppressionCompte.recrireOrphelin(op, now))
    }
    demo.operations.forEach { graph.operations.effacer(it.id) }
    demo.dettes.forEach { graph.dettes.effacer(it.id) }
    graph.operations.effacerDuCompte(id)
    graph.comptes.effacer(id)
    // Clears the displayed account only when it is the one just erased.
    if (_compteAffiche.value == id) _compteAffiche.value = null
}

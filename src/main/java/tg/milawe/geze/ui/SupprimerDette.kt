package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operation

/**
 * La dette et les mouvements de remboursement tombent d'un coup.
 */
internal suspend fun GezeViewModel.supprimerDette(
    ops: List<Operation>,
    detteId: String,
    now: Long,
) {
    // The movements and the debt are deleted with the same timestamp.
    ops.forEach { graph.operations.supprimer(it.id, now) }
    graph.dettes.supprimer(detteId, now)
}

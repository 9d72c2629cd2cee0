package tg.milawe.geze.ui

import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.maintenant

/**
 * Supprime le passage ainsi que l'opération qui lui est éventuellement liée.
 */
internal suspend fun GezeViewModel.supprimerPassage(
    p: Passage,
    id: String,
    surFait: () -> Unit,
) {
    // One timestamp for both deletions.
    val l = maintenant()
    // Null means there is no linked operation to delete.
    Parkings.aSupprimerAvec(p)?.let { graph.operations.supprimer(it, l) }
    graph.parking.supprimerPassage(id, l)
    // Called only after both deletions return.
    surFait()
}

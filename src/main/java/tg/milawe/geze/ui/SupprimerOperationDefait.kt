package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Reappro

/**
 * Un défait supprime ses mouvements, puis rétablit les articles et enregistre les ajustements
 * de stock qui l'accompagnent.
 */
internal suspend fun GezeViewModel.supprimerOperationDefait(
    aEffacer: List<Operation>,
    defait: Reappro.Defait,
    now: Long,
) {
    // All deletions share the same now timestamp.
    aEffacer.forEach { graph.operations.supprimer(it.id, now) }
    // Articles are written back exactly as carried by the defait.
    defait.articles.forEach { graph.articles.modifier(it) }
    defait.ajustements.forEach { graph.catalogue.ajouterAjustement(it) }
}

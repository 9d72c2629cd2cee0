/*
 * Passes a restore plan to Restauration.ecrire, together with twelve of the graph's repositories
 * bundled into one Restauration.Depots.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.depots.Restauration

/** Ecrit un plan de restauration dans les dépôts du graphe. */
internal suspend fun ecrireRestauration(model: GezeViewModel, plan: Restauration.Plan) {
    // The repositories are passed by position, so their order must follow the order of the Depots
    // constructor's parameters.
    Restauration.ecrire(plan, Restauration.Depots(
        model.graph.comptes, model.graph.categories, model.graph.personnes,
        model.graph.dettes, model.graph.operations, model.graph.operateurs,
        model.graph.catalogue, model.graph.articles, model.graph.ventes,
        model.graph.servicesCaisse, model.graph.parking, model.graph.epargne,
    ))
}

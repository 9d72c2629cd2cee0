/*
 * Applies a ResultatReappro: saves each article, records each stock adjustment, adds the optional
 * operation, then flags every touched id as new.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.ResultatReappro

internal suspend fun GezeViewModel.reapprovisionnerCorps(prepare: ResultatReappro) {
    // The cast throws unless the result is Prete, so callers must pass only that variant.
    val prete = prepare as ResultatReappro.Prete
    for (article in prete.articles) graph.articles.modifier(article)
    for (stock in prete.ajustements) graph.catalogue.ajouterAjustement(stock)
    prete.operation?.let { graph.operations.ajouter(it) }
    // The operation id is appended only when an operation exists.
    marquerNeuves(*(prete.articles.map { it.id } + listOfNotNull(prete.operation?.id)).toTypedArray())
}

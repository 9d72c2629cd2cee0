/*
 * Stores an incoming transfer's article, creating it when new or updating it otherwise, then
 * records the adjustment and flags the article.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.ResultatArrivee
import tg.milawe.geze.domain.StockCalcule

internal suspend fun GezeViewModel.recevoirTransfertCorps(arrivee: ResultatArrivee) {
    // The cast throws for any variant other than Prete.
    val prete = arrivee as ResultatArrivee.Prete
    if (prete.articleCree) {
        // A new article starts from a count of 0, dated at the adjustment and tied to the current
        // _posteId.
        graph.articles.creer(prete.article, StockCalcule.premierComptage(prete.article.id, 0, prete.ajustement.dateMillis, _posteId.value))
    } else {
        graph.articles.modifier(prete.article)
    }
    graph.catalogue.ajouterAjustement(prete.ajustement)
    marquerNeuves(prete.article.id)
}

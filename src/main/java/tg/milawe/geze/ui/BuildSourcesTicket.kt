/*
 * Packs the five ticket source lists into a GezeViewModel.SourcesTicket, unchanged and in argument
 * order.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.Vente

/**
 * Marked suspend, but it only calls the constructor and never suspends.
 */
internal suspend fun buildSourcesTicket(
    ventes: List<Vente>,
    lignesVente: List<LigneVente>,
    operations: List<Operation>,
    dettes: List<Dette>,
    personnes: List<Personne>,
): GezeViewModel.SourcesTicket = GezeViewModel.SourcesTicket(ventes, lignesVente, operations, dettes, personnes)

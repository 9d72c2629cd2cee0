package tg.milawe.geze.ui

import tg.milawe.geze.domain.Vente

/** Concatène les deux listes de ventes. */
internal fun fusionnerVentes(etat: List<Vente>, pending: List<Vente>): List<Vente> = etat + pending

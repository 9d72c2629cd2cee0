/*
 * Appends pending sale lines after the existing ones, keeping both orders.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.LigneVente

internal fun fusionnerLignesVente(etat: List<LigneVente>, pending: List<LigneVente>): List<LigneVente> = etat + pending

/*
 * Groups a Passage with its rendered LigneRendue list and a RefusImpression that may be null.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.RefusImpression

data class TicketParkingRendu(
    val passage: Passage,
    val lignes: List<LigneRendue>,
    val refusImpression: RefusImpression?,
)

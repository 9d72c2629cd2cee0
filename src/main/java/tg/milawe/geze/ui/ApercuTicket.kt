package tg.milawe.geze.ui

import tg.milawe.geze.domain.FormatTicket
import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.TicketVente

/**
 * L'aperçu du ticket d'une vente : le ticket, les lignes rendues
 * et le texte du ticket.
 */
data class ApercuTicket(
    val venteId: String,
    val format: FormatTicket,
    val ticket: TicketVente,
    val lignes: List<LigneRendue>,
    val texte: String, // rendu texte du ticket
    val clientNom: String? = null,
    val telephone: String? = null,
    val sms: String = "",
)

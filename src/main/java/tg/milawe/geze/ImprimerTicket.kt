package tg.milawe.geze

import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.RefusImpression
import tg.milawe.geze.domain.libelleRefusImpression
import tg.milawe.geze.ui.GezeViewModel

/**
 * Orchestration impression d'un reçu : état « en cours »,
 * appel au [GezeViewModel] (qui peut échouer → filet finally), puis
 * message selon le [RefusImpression], toujours remis à false à la fin.
 */
internal suspend fun imprimerTicket(
    surImpressionEnCours: (Boolean) -> Unit,
    model: GezeViewModel,
    passage: Passage,
    surMessage: (String) -> Unit,
) {
    surImpressionEnCours(true)
    try {
        val refus = model.imprimerTicketDe(passage)
        // A null refusal means the ticket was sent. If printing throws, no message is emitted at
        // all.
        surMessage(refus?.let(::libelleRefusImpression) ?: "Ticket envoyé à l'imprimante")
    } finally {
        // This also runs on exception or cancellation, so the busy flag never stays true.
        surImpressionEnCours(false)
    }
}

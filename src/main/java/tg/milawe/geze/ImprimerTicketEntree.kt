package tg.milawe.geze

import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.libelleRefusImpression
import tg.milawe.geze.ui.GezeViewModel

/**
 * Envoie le ticket du passage à l'imprimante et signale à l'opérateur ce qu'elle a fait.
 * L'indicateur d'impression en cours est levé pendant l'envoi, puis rabaissé quoi qu'il arrive.
 */
suspend fun imprimerTicketEntree(
    surImpressionEnCours: (Boolean) -> Unit,
    vm: GezeViewModel,
    passage: Passage,
    surMessage: (String) -> Unit,
) {
    // Raised outside the try, so if raising throws, the finally block never runs.
    surImpressionEnCours(true)
    try {
        val impression = vm.imprimerTicketDe(passage)
        // No message is shown if the call throws.
        surMessage(
            when (impression) {
                // Null si le ticket est parti ; sinon le libellé du refus.
                null -> "Ticket envoyé à l'imprimante"
                else -> libelleRefusImpression(impression)
            },
        )
    } finally {
        // Runs even when printing throws or the coroutine is cancelled, so the indicator cannot
        // stay raised.
        surImpressionEnCours(false)
    }
}

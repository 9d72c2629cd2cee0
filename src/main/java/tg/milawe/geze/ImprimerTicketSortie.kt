package tg.milawe.geze

import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.libelleRefusImpression
import tg.milawe.geze.ui.GezeViewModel

/**
 * Envoie le ticket du passage consulté à l'imprimante et signale à l'opérateur ce qu'elle a
 * fait. L'indicateur d'impression en cours est levé pendant l'envoi, puis rabaissé quoi qu'il
 * arrive.
 */
suspend fun imprimerTicketSortie(
    surImpressionEnCours: (Boolean) -> Unit,
    vm: GezeViewModel,
    passage: Passage,
    surMessage: (String) -> Unit,
) {
    surImpressionEnCours(true)
    try {
        surMessage(
            when (val refus = vm.imprimerTicketDe(passage)) {
                // Uses the same imprimerTicketDe call and refusal wording as the entry ticket.
                null -> "Ticket envoyé à l'imprimante"
                else -> libelleRefusImpression(refus)
            },
        )
    } finally {
        // Runs on every exit, including a throw or cancellation while printing.
        surImpressionEnCours(false)
    }
}

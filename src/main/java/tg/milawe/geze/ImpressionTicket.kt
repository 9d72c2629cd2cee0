package tg.milawe.geze

import androidx.compose.runtime.MutableState

import tg.milawe.geze.domain.libelleRefusImpression
import tg.milawe.geze.ui.GezeViewModel

// Imprime le ticket ouvert et signale le résultat ; l'indicateur d'impression
// est remis à faux dans tous les cas.
internal suspend fun imprimerTicket(
    vm: GezeViewModel,
    surMessage: (String) -> Unit,
    impressionEnCours: MutableState<Boolean>,
) {
    // Set before the suspending call so the flag is raised for the whole time printing is pending.
    impressionEnCours.value = true
    try {
        // A null refusal means the ticket was accepted; otherwise its label becomes the message.
        val refus = vm.imprimerTicketOuvert()
        surMessage(refus?.let(::libelleRefusImpression) ?: "Ticket envoyé à l'imprimante")
    } finally {
        // Also runs on exception or cancellation, when no message is sent.
        impressionEnCours.value = false
    }
}

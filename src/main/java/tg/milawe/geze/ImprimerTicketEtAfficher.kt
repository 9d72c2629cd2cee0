package tg.milawe.geze

import androidx.compose.runtime.MutableState

import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.libelleRefusImpression
import tg.milawe.geze.ui.GezeViewModel

/**
 * Imprime le **ticket** du passage et affiche le résultat : un message de succès, ou le libellé du
 * refus d'impression. L'état d'impression en cours est levé pendant l'appel et retombé ensuite,
 * même en cas d'erreur.
 */
suspend fun imprimerTicketEtAfficher(
    model: GezeViewModel,
    passage: Passage,
    surMessage: (String) -> Unit,
    impressionEnCours: MutableState<Boolean>,
) {
    // Raised before the suspending call so the UI shows printing is in progress throughout.
    impressionEnCours.value = true
    try {
        // A null result means success; any refusal is shown through its label, never thrown.
        val erreur = model.imprimerTicketDe(passage)
        surMessage(if (erreur == null) "Ticket envoyé à l'imprimante" else libelleRefusImpression(erreur))
    } finally {
        // Runs even if imprimerTicketDe throws or the coroutine is cancelled, so the flag cannot
        // stay raised.
        impressionEnCours.value = false
    }
}

package tg.milawe.geze

import androidx.compose.runtime.MutableState

import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.libelleRefusImpression
import tg.milawe.geze.ui.GezeViewModel

/**
 * Imprime le **reçu** du passage et affiche le résultat : un message de succès, ou le libellé du
 * refus d'impression. C'est le pendant de [imprimerTicketEtAfficher] ; l'état d'impression en cours
 * est levé pendant l'appel et retombé ensuite, même en cas d'erreur.
 */
suspend fun imprimerRecuEtAfficher(
    model: GezeViewModel,
    passage: Passage,
    surMessage: (String) -> Unit,
    impressionEnCours: MutableState<Boolean>,
) {
    // Set before the suspending call, so the in-progress state covers the whole print attempt.
    impressionEnCours.value = true
    try {
        // A null result means the receipt was accepted; a non-null value is a refusal to display.
        val erreur = model.imprimerRecuDe(passage)
        surMessage(if (erreur == null) "Reçu envoyé à l'imprimante" else libelleRefusImpression(erreur))
    } finally {
        // Reset in finally, so an exception or cancellation from imprimerRecuDe never leaves
        // printing marked in progress.
        impressionEnCours.value = false
    }
}

package tg.milawe.geze

import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.libelleRefusImpression
import tg.milawe.geze.ui.GezeViewModel

/**
 * Envoie le reçu du passage à l'imprimante et signale à l'opérateur ce qu'elle a fait.
 * L'indicateur d'impression en cours est levé pendant l'envoi, puis rabaissé quoi qu'il arrive.
 */
suspend fun imprimerRecuEntree(
    surImpressionEnCours: (Boolean) -> Unit,
    vm: GezeViewModel,
    passage: Passage,
    surMessage: (String) -> Unit,
) {
    // Raised outside the try, so if this call throws, nothing lowers it.
    surImpressionEnCours(true)
    try {
        surMessage(
            when (val refus = vm.imprimerRecuDe(passage)) {
                null -> "Reçu envoyé à l'imprimante"
                else -> libelleRefusImpression(refus)
            },
        )
    } finally {
        // Lowered on every exit, including a throw or cancellation during printing.
        surImpressionEnCours(false)
    }
}

package tg.milawe.geze

import tg.milawe.geze.domain.ResultatSortie
import tg.milawe.geze.ui.GezeViewModel

/**
 * Envoie le reçu de sortie à l'imprimante et signale à l'opérateur ce qu'elle a fait.
 * L'indicateur d'impression en cours est levé pendant l'envoi, puis rabaissé quoi qu'il arrive.
 */
suspend fun imprimerRecuSortie(
    surImpressionEnCours: (Boolean) -> Unit,
    vm: GezeViewModel,
    prete: ResultatSortie.Prete,
    surMessage: (String) -> Unit,
) {
    surImpressionEnCours(true)
    try {
        surMessage(
            // Null si le reçu est parti ; sinon la raison nommée.
            when (val refus = vm.imprimerRecuSortie(prete)) {
                // The refusal name is lowercased with underscores turned into spaces, instead of
                // going through libelleRefusImpression like the entry receipt.
                null -> "Reçu envoyé à l'imprimante"
                else -> "Le reçu n'est pas sorti : ${refus.name.lowercase().replace('_', ' ')}"
            },
        )
    } finally {
        // Always runs, so a throw or cancellation never leaves the indicator raised.
        surImpressionEnCours(false)
    }
}

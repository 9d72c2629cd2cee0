package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

/**
 * Réimprime le ticket de parking et signale à l'opérateur ce que l'imprimante a fait.
 * L'indicateur d'impression en cours est levé pendant l'envoi, puis rabaissé quoi qu'il arrive.
 */
suspend fun reimprimerTicketParking(
    surImpressionEnCours: (Boolean) -> Unit,
    vm: GezeViewModel,
    surMessage: (String) -> Unit,
) {
    surImpressionEnCours(true)
    try {
        // Null si le ticket est parti ; sinon la raison nommée.
        surMessage(
            when (val refus = vm.reimprimerTicketParking()) {
                // A refusal shows its name lowercased, with underscores as spaces: FOO_BAR reads
                // "foo bar".
                null -> "Ticket envoyé à l'imprimante"
                else -> "Le ticket n'est pas sorti : ${refus.name.lowercase().replace('_', ' ')}"
            },
        )
    } finally {
        // Runs even if the reprint throws or is cancelled.
        surImpressionEnCours(false)
    }
}

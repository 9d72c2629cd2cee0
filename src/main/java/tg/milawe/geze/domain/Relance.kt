package tg.milawe.geze.domain

/**
 * Message pour relancer un client sur une dette ouverte.
 *
 * Pure fonction : tout le texte est composé ici, une ligne par élément :
 * salutation, montant restant (et motif), échéance si connue, remerciement,
 * puis la signature si elle est fournie.
 */
object Relance {

    /**
     * @param dette la dette ; seul le sens [SensDette.ON_ME_DOIT] donne un message.
     * @param operations opérations de cette dette.
     * @param nom nom du client.
     * @param echeanceFormatee la date d'échéance déjà formatée, si connue.
     * @param signature signature ajoutée en fin de message (nullable).
     * @param maintenantMillis l'instant présent, pour le retard (cf. [Calculs]).
     * @param formatMontant formateur de montant injecté.
     * @return le message, ou null si rien ne reste à régler.
     */
    fun message(
        dette: Dette,
        operations: List<Operation>,
        nom: String?,
        echeanceFormatee: String?,
        signature: String?,
        maintenantMillis: Long,
        formatMontant: (Long) -> String
    ): String? {
        // Only debts owed to the user produce a reminder; others yield null.
        if (dette.sens != SensDette.ON_ME_DOIT) return null
        val restant = Calculs.restant(dette, operations)
        // Zero or negative remaining means nothing is left to ask for.
        if (restant <= 0) return null

        // Blank strings count as absent, so no empty name, motif or date appears.
        val destinataire = nom?.trim()?.takeIf { it.isNotBlank() }
        val motif = dette.motif?.trim()?.takeIf { it.isNotBlank() }
        val ech = echeanceFormatee?.trim()?.takeIf { it.isNotBlank() }

        val corps = buildList {
            add(if (destinataire != null) "Bonjour $destinataire," else "Bonjour,")
            add(
                buildString {
                    append("Petit rappel : il reste ")
                    append(formatMontant(restant))
                    append(" à régler")
                    if (motif != null) append(" ($motif)")
                    append('.')
                }
            )
            // Both the formatted text and a stored due date are required; lateness picks past or
            // present tense.
            if (ech != null && dette.echeanceMillis != null) {
                val enRetard = Calculs.estEnRetard(dette, operations, maintenantMillis)
                val verbe = if (enRetard) "était" else "est"
                // Avoids a doubled full stop when the formatted date already ends with one.
                add("L'échéance $verbe le $ech${if (ech.endsWith(".")) "" else "."}")
            }
            add("Merci d'avance.")
            signature?.trim()?.takeIf { it.isNotBlank() }?.let { add("— $it") }
        }
        return corps.joinToString("\n")
    }
}

package tg.milawe.geze.domain

/**
 * Le sous-titre d’un rapport portant sur une liste de comptes : il dit ce que le chiffre couvre.
 *
 * Aucun compte s’écrit [SANS] (« Mes opérations »), un compte unique prend le nom du compte,
 * plusieurs comptes s’écrivent [TOUS].
 */
object TitreRapport {
    /** Aucun compte, ou compte unique sans nom. */
    const val SANS = "Mes opérations"

    /** Plusieurs comptes. */
    const val TOUS = "Tous les comptes"

    /**
     * @param comptes ids des comptes ; les vides sont ignorés et les doublons retirés ici.
     * @param nom résout le nom du compte unique, ou null s’il ne retombe sur aucun compte connu.
     */
    fun pour(comptes: List<String>, nom: (String) -> String?): String {
        // Blank ids are dropped before counting, so ["a", "", "a"] counts as one account.
        val distincts = comptes.filter { it.isNotBlank() }.distinct()
        return when (distincts.size) {
            0 -> SANS
            // A null or blank name falls back to SANS instead of an empty subtitle.
            1 -> nom(distincts.first())?.takeIf { it.isNotBlank() } ?: SANS
            else -> TOUS
        }
    }
}

package tg.milawe.geze.domain

/**
 * Vue d'un client : ce qu'il doit et ce qu'il a acheté.
 */
data class DetailClient(
    val personneId: String,
    val nom: String,
    val telephone: String?,
    /** Dette cumulée à ce jour. 0 ou moins = à jour. */
    val doit: Long,
    /** Crédits du client. */
    val credits: List<CreditClient>,
    /** Nombre d'achats de ce client. */
    val nbAchats: Int,
    /** Somme de tous les achats. */
    val totalAchete: Long,
    /** Date du dernier achat (epoch ms), `null` si aucun. */
    val dernierAchatMillis: Long?,
) {
    /**
     * Negative debt also counts as up to date, so an overpaying client can be deleted.
     */
    val aJour: Boolean get() = doit <= 0L

    /** Un client ne peut être supprimé que s'il est à jour. */
    val peutSupprimer: Boolean get() = aJour
}

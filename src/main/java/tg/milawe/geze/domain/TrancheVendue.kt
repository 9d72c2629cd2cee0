package tg.milawe.geze.domain

/**
 * Les chiffres des ventes d’une tranche entre [debut] et [fin] : total, remises, crédits et
 * tickets par vendeur.
 */
data class TrancheVendue(
    val debut: Long,
    val fin: Long,
    /** Ce que cette tranche a rapporté. */
    val total: Long,
    val nbTickets: Int,
    /** Somme des remises consenties. */
    val remises: Long,
    /** Nombre de remises. */
    val nbRemises: Int,
    /** Montant pris à crédit dans la tranche. */
    val credits: Long,
    val nbCredits: Int,
    /** Tickets par vendeur. */
    val parVendeur: Map<String, Int>,
) {
    /** Panier moyen — `0` s’il n’y a rien à moyenner. */
    val panier: Long get() = if (nbTickets > 0) total / nbTickets else 0L
}

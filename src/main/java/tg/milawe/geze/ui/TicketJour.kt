package tg.milawe.geze.ui

/**
 * A ticket is on credit only when reste is above zero.
 */
data class TicketJour(
    val venteId: String,
    val numero: Int,
    val prefixe: String?,
    val heure: String,
    val total: Long,
    val reste: Long,
    val groupe: String = "",
    val client: String? = null,
    val nbLignes: Int = 0,
    val vendeur: String? = null,
) {
    /** Vente à crédit : il reste un montant à payer. */
    val aCredit get() = reste > 0
}

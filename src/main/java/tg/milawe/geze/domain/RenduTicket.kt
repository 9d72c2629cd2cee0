package tg.milawe.geze.domain

/** Ticket des rendus : son moment et ses lignes. */
data class RenduTicket(
    val quand: String?,
    val lignes: List<LigneTicket>
) {
    /**
     * A ticket with no lines totals 0.
     */
    val total get() = lignes.sumOf { it.total }
}

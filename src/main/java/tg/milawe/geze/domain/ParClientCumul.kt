package tg.milawe.geze.domain

// Cumul par client : montant des achats et nombre de tickets.
class ParClientCumul {
    /**
     * Mutable totals start at zero and are increased in place per ticket.
     */
    var achats = 0L
    var tickets = 0
}

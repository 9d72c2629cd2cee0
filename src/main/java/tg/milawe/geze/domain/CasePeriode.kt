package tg.milawe.geze.domain

/** L'état d'une case de période. */
enum class CasePeriode {
    /**
     * Reordering these entries changes their ordinal and natural comparison order.
     */
    TENUE,
    MANQUEE,
    EN_COURS,
    A_VENIR,
}

package tg.milawe.geze.domain

/** Où le solde d'un compte a été appris. */
enum class SourceCompte {
    /**
     * Ordinals follow this declaration order; moving a constant changes its ordinal.
     */
    CASH,

    MANUEL,

    CONNECTE,
}

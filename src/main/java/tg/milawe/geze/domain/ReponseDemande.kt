package tg.milawe.geze.domain

/**
 * Où en est une demande.
 */
enum class ReponseDemande {
    /**
     * Declaration order sets each ordinal; reordering changes any ordinal-based comparison.
     */
    INCONNUE,

    EN_ATTENTE,

    ACCEPTEE,

    REFUSEE,
}

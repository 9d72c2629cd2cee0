package tg.milawe.geze.domain

/**
 * Pourquoi un retour n'est pas enregistré.
 */
enum class RefusRetour {
    /** L'opération est annulée. */
    ANNULEE,

    /** Rien n'a été choisi. */
    RIEN_CHOISI,

    /** Plus qu'on ne peut en retourner. */
    TROP,
}

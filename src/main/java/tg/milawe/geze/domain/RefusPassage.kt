package tg.milawe.geze.domain

/**
 * Pourquoi un passage n'est pas enregistré.
 */
enum class RefusPassage {
    /** Le passage est annulé. */
    ANNULEE,

    /** Déjà à crédit. */
    DEJA_A_CREDIT,

    /** Aucun encaissement n'est retenu. */
    SANS_ENCAISSEMENT,

    /** Aucun client n'est renseigné. */
    SANS_CLIENT,

    /** Tout est déjà payé. */
    TOUT_PAYE,

    /** Le paiement dépasse ce qui reste à payer. */
    PAYE_TROP,

    /** La caisse est fermée. */
    CAISSE_FERMEE,

    /** L'engin est déjà rendu. */
    DEJA_RENDU,
}

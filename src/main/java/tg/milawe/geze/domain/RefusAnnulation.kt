package tg.milawe.geze.domain

/** Pourquoi une opération ne peut pas être annulée. */
enum class RefusAnnulation {
    /** L'opération a déjà été annulée. */
    DEJA_ANNULEE,

    /** Le crédit est entamé. */
    CREDIT_ENTAME,

    /** C'est déjà rendu. */
    DEJA_RENDU,
}

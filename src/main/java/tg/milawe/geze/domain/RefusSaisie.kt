package tg.milawe.geze.domain

/**
 * Pourquoi une saisie d'opération ne peut pas être enregistrée.
 */
enum class RefusSaisie {
    /** Pas le droit de saisir. */
    SANS_DROIT,

    /** Un montant est nul. */
    MONTANT_NUL,

    /** Le transfert n'est pas complet. */
    TRANSFERT_INCOMPLET,

    /** L'opération désignée pour être éditée est introuvable. */
    EDITION_INTROUVABLE,

    /** La vente a déjà été encaissée. */
    VENTE_ENCAISSEE,

    /** Le nom est réservé. */
    NOM_RESERVE,

    /** Pas prêt. */
    PAS_PRET,
}

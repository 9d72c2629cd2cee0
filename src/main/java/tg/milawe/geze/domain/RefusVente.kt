package tg.milawe.geze.domain

/** Raisons pour lesquelles un encaissement ne peut pas être enregistré. */
enum class RefusVente {
    SANS_LIGNE,
    DESIGNATION_VIDE,
    QUANTITE_INVALIDE,
    PRIX_INVALIDE,
    REMISE_TROP_GRANDE,
    ENCAISSE_TROP_GRAND,
    /**
     * A credit sale needs a client, and a due date needs a credit.
     */
    CREDIT_SANS_CLIENT,
    ECHEANCE_SANS_CREDIT,
    PLACE_ARRETEE,
    PLACE_RETIREE,

    /** Le crédit n'est pas accordé. */
    CREDIT_SANS_DROIT,

    /** L'essai est terminé. */
    ESSAI_TERMINE,

    /** La vente n'est pas couverte. */
    NON_COUVERTE
}

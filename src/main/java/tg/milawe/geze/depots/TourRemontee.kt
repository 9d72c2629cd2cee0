package tg.milawe.geze.depots

/**
 * État de la remontée locale (boutique → HM).
 */
enum class TourRemontee {
    /**
     * Counterpart of TourDescente.PAS_APPAIRE for the boutique-to-HM direction.
     */
    PAS_APPAIRE,

    /** Le carnet n'a rien d'envoyable maintenant. */
    RIEN_A_ENVOYER,
    ENVOYE,
    PANNE,
    REFUSE,
    DEBRANCHE,
    DEBRANCHEMENT_EN_ATTENTE,
    ARRETEE,
}

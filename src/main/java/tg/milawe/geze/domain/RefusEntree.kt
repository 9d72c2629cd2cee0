package tg.milawe.geze.domain

/**
 * Pourquoi une entrée n'est pas enregistrée.
 */
enum class RefusEntree {
    /** La plaque est vide. */
    PLAQUE_VIDE,

    /** Le type d'engin demandé n'existe pas. */
    ENGIN_INCONNU,

    /** L'engin est déjà dedans. */
    DEJA_DEDANS,

    /** Le compte qui doit recevoir l'argent n'existe pas. */
    SANS_CAISSE,

    /** L'essai est terminé. */
    ESSAI_TERMINE,

    /** L'entrée n'est pas couverte. */
    NON_COUVERT,

    /** La place est arrêtée. */
    PLACE_ARRETEE,

    /** La place est retirée. */
    PLACE_RETIREE,
}

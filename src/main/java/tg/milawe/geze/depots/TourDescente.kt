package tg.milawe.geze.depots

/**
 * État d'une descente, de sens HM → boutique.
 */
enum class TourDescente {
    /** Aucun pairing. */
    PAS_APPAIRE,

    CARNET_SEUL,

    A_JOUR,

    ARRETEE,

    REFUSEE,

    /** Connexion échouée. */
    PANNE,
}

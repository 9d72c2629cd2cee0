package tg.milawe.geze.ui.composants

/**
 * Le catalogue des illustrations de l'application.
 */
enum class Illustration {
    EPARGNE,
    TIRELIRE,
    BIENVENUE,
    NOTER,
    SUIVRE,
    /** Boutique : première scène de [IllustrationMetier]. */
    BOUTIQUE,
    /** Stationnement : seconde scène de [IllustrationMetier], en fondu sur la boutique. */
    PARKING,
    GARDEZ,
}

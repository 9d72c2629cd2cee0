package tg.milawe.geze.domain

/**
 * Le rythme d'un groupe.
 */
enum class Rythme {
    JOUR,
    SEMAINE,
    QUINZAINE,
    MOIS,
}

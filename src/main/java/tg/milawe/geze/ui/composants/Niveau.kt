package tg.milawe.geze.ui.composants

/**
 * Niveau de détail d'une date : années, mois ou jours.
 */
internal enum class Niveau {
    /**
     * Declared from coarsest to finest detail.
     */
    ANNEES,
    MOIS,
    JOURS,
}

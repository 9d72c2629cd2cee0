package tg.milawe.geze.domain

/**
 * Les périodes proposées par les écrans de statistiques des catégories.
 */
enum class PeriodeCategories(val libelle: String) {
    /**
     * Three choices only; no custom or all-history entry here.
     */
    CE_MOIS("Ce mois-ci"),
    MOIS_DERNIER("Le mois dernier"),
    CETTE_ANNEE("Cette année"),
}

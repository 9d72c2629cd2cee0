package tg.milawe.geze.domain

/**
 * Filtre de la liste des comptes à l'ardoise.
 */
enum class FiltreArdoise {
    /**
     * Declaration order fixes each ordinal; reordering changes ordinal and compareTo.
     */
    TOUT, CLIENTS, FOURNISSEURS, EN_RETARD, A_JOUR
}

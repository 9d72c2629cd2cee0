package tg.milawe.geze.domain

/**
 * Filtre de la liste des ventes.
 */
enum class FiltreVentes {
    /**
     * Declaration order fixes each ordinal; reordering changes ordinal and compareTo.
     */
    TOUT, A_CREDIT, REMISEES, ANNULEES
}

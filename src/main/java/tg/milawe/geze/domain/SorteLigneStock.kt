package tg.milawe.geze.domain

/** La nature d'un mouvement de stock. */
enum class SorteLigneStock {
    /**
     * Ordinals follow this declaration order; moving a constant changes its ordinal.
     */
    COMPTAGE,

    ARRIVEE,

    VENTE,

    RETOUR,
}

package tg.milawe.geze.domain

// Cumul par catégorie : nombre, entrées et sorties.
class ParCategorieCumul {
    /**
     * Mutable counters start at zero and are increased in place while accumulating.
     */
    var nb = 0
    var entre = 0L
    var sorti = 0L
}

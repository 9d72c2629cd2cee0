package tg.milawe.geze.domain

/** Le type d'un rapport. */
enum class TypeRapport {
    /**
     * Adding a constant forces every exhaustive when over TypeRapport to handle it.
     */
    CLIENTS, CATEGORIES, COMPTES, PRODUITS, MARGES, CROISE, PERSONNALISE,
    APPROVISIONNEMENTS,
    ENGINS
}

package tg.milawe.geze.domain

/** Catégorie d'un SMS. */
enum class NatureSms {
    /**
     * Declaration order fixes ordinal and compareTo, so reordering changes both.
     */
    ENTREE,
    SORTIE,
    RETRAIT,
    DEPOT,
    SOLDE
}

package tg.milawe.geze.domain

/**
 * Sort orders for the ardoise list; each comment gives the direction.
 */
enum class TriArdoise {
    MONTANT,  // ce qui compte le plus en haut
    RETARD,   // "Ce qui traîne" : les plus anciennes en tête
    NOM,
}

package tg.milawe.geze.domain

/**
 * Sort orders for clients; each comment gives its direction.
 */
enum class TriClient {
    DOIT,     // ce qui est dû d'abord (plus grande dette)
    NOM,      // A → Z
    MEILLEUR, // meilleurs clients d'abord (plus gros volume de vente)
}

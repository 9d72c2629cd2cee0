package tg.milawe.geze.domain

/** Pourquoi l'arrivée d'un transfert n'est pas enregistrée. */
enum class RefusArrivee {
    /** Ce transfert a déjà été reçu. */
    DEJA_RECU,

    /** C'est son propre transfert. */
    SON_PROPRE_TRANSFERT,
}

package tg.milawe.geze.ui

/**
 * Ce qui suit le résultat de la sonde d'accès : le nouvel état de l'invitation, puis la
 * suite décidée.
 */
data class SuiteDeLaSonde(
    /** Le nouvel état de l'invitation. */
    val etat: EtatInvitation,
    /** Laisser passer vers la suite. */
    val continuer: Boolean,
)

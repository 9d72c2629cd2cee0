package tg.milawe.geze.domain

/**
 * Pourquoi une impression ne part pas.
 */
enum class RefusImpression {
    /** L'accès au Bluetooth est refusé. */
    PERMISSION_REFUSEE,

    /** Le Bluetooth est éteint. */
    BLUETOOTH_ETEINT,

    /** Aucune imprimante n'est appairée. */
    AUCUNE_APPAIREE,

    /** Il y a des imprimantes appairées, mais aucune n'a été choisie. */
    AUCUNE_CHOISIE,

    /** L'imprimante choisie est introuvable. */
    INTROUVABLE,

    /** La connexion à l'imprimante est impossible. */
    CONNEXION_IMPOSSIBLE,

    /** L'envoi a été interrompu. */
    ENVOI_INTERROMPU,

    /** Une impression est déjà en cours. */
    DEJA_EN_COURS,
}

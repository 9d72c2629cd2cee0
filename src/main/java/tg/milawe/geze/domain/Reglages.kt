package tg.milawe.geze.domain

/**
 * Réglages de l'utilisateur. [compteParDefautId] désigne le compte par défaut.
 */
data class Reglages(
    val devise: Devise,
    val compteParDefautId: String,
    val premium: Boolean = false,
    /** Les montants sont masqués à l'affichage. */
    val montantsMasques: Boolean = false,
    /** Monde affiché. */
    val monde: String = "racine",
    /** Thème sombre imposé, ou null si aucun. */
    val modeSombre: Boolean? = null
)

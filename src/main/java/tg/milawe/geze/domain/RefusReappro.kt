package tg.milawe.geze.domain

/** Pourquoi un réappro n'est pas enregistré. */
enum class RefusReappro {
    /** Rien à enregistrer. */
    RIEN_A_ENREGISTRER,

    /** Une quantité est invalide. */
    QUANTITE_INVALIDE,

    /** Un article est introuvable. */
    ARTICLE_INTROUVABLE,
}

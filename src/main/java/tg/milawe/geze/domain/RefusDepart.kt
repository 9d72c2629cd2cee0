package tg.milawe.geze.domain

/** Pourquoi un départ n'est pas enregistré. */
enum class RefusDepart {
    /** L'article désigné est introuvable. */
    ARTICLE_INTROUVABLE,

    /** La quantité saisie est invalide. */
    QUANTITE_INVALIDE,
}

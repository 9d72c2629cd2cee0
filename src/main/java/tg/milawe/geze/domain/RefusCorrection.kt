package tg.milawe.geze.domain

/** Pourquoi une correction n'est pas enregistrée. */
enum class RefusCorrection {
    /** L'article désigné n'existe pas. */
    ARTICLE_INTROUVABLE,

    /** La correction ne change rien. */
    SANS_ECART,

    /** Le compte deviendrait négatif. */
    COMPTE_NEGATIF,

    /** Pas le droit de corriger. */
    SANS_DROIT,
}

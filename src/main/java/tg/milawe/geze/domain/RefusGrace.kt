package tg.milawe.geze.domain

/** Pourquoi une grâce n'est pas enregistrée. */
enum class RefusGrace {
    /** L'opération n'est pas une vente : rien à gracier. */
    PAS_UNE_VENTE,

    /** Rien n'était impayé. */
    RIEN_A_GRACIER,
}

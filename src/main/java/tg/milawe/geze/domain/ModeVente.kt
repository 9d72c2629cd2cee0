package tg.milawe.geze.domain

/** Mode de règlement porté par une vente. */
enum class ModeVente {
    ESPECES, A_CREDIT, EN_PARTIE,
    ANNULEE,
}

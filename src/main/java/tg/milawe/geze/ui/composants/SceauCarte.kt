package tg.milawe.geze.ui.composants

/** Sceau : un texte et son ton. */
data class SceauCarte(val texte: String, val ton: TonSceau = TonSceau.OR)

/** Ton d’un sceau de la carte. */
enum class TonSceau { OR, AMBRE, GRIS, CLAIR }

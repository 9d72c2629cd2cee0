package tg.milawe.geze.domain

/** Un morceau de texte et son style. */
data class Morceau(val texte: String, val style: StyleTexte)

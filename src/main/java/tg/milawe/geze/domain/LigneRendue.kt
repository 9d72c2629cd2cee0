package tg.milawe.geze.domain

/** Un segment de texte rendu, avec son style. Domaine pur. */
data class LigneRendue(val texte: String, val style: StyleLigne = StyleLigne.NORMAL)

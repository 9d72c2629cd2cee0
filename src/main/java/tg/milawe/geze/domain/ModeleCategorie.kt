package tg.milawe.geze.domain

/** Modèle de catégorie : nom, icône et flux concerné. */
data class ModeleCategorie(val nom: String, val icone: String, val pour: PourFlux)

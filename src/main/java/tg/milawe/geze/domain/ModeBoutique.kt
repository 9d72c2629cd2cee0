package tg.milawe.geze.domain

/** Mode d'utilisation de la boutique : patron ou caissier. */
enum class ModeBoutique { PATRON, CAISSIER }

package tg.milawe.geze.domain

/** Gravité d'une alerte : épuisé, ou bas. */
enum class NiveauAlerte { EPUISE, BAS }

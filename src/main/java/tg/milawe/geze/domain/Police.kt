package tg.milawe.geze.domain

/** Familles de police. */
enum class Police { SANS, SERIF, MONO }

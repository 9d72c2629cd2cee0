package tg.milawe.geze.domain

/** Le type d'une rangée. */
enum class GenreRangee { NORMALE, SECTION, SOUS_TOTAL }

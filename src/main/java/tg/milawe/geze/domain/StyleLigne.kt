package tg.milawe.geze.domain

/** Hiérarchie visuelle d'une ligne. */
enum class StyleLigne { NORMAL, GRAS, PETIT }

package tg.milawe.geze.ui.ecrans

/** Où l'on en est des catégories. */
internal enum class PageCategories { LISTE, NOUVELLE, RENOMMER }

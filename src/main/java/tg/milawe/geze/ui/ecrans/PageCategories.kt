package tg.milawe.geze.ui.ecrans

/** Où l'on en est des catégories. */
private enum class PageCategories { LISTE, NOUVELLE, RENOMMER }

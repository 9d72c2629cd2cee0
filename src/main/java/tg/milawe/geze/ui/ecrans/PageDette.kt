package tg.milawe.geze.ui.ecrans

/**
 * Où l'on en est de la dette ouverte sur la fiche : on la consulte, on y verse un
 * remboursement, ou on la corrige.
 */
private enum class PageDette { FICHE, REMBOURSEMENT, CORRIGER }

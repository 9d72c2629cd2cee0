package tg.milawe.geze.ui.ecrans

/** Où l'on en est de l'annuaire : on le consulte, on y ajoute, on y corrige une fiche. */
private enum class PagePersonnes { LISTE, AJOUTER, MODIFIER }

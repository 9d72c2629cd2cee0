package tg.milawe.geze.ui

/** La période de la tuile Ventes. */
enum class FenetreVentes { JOUR, SEMAINE, MOIS, TOUT }

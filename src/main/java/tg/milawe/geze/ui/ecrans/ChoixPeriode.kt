package tg.milawe.geze.ui.ecrans

/**
 * Declaration order sets each entry's ordinal, from JOUR to AUTRE.
 */
private enum class ChoixPeriode { JOUR, SEMAINE, MOIS, ANNEE, TOUT, AUTRE }

/*
 * Module-internal enumeration of six period choices, JOUR through TOUT, plus AUTRE.
 */
package tg.milawe.geze.ui.ecrans

internal enum class ChoixPeriode { JOUR, SEMAINE, MOIS, ANNEE, TOUT, AUTRE }

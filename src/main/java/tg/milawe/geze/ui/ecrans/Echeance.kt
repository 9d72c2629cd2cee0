/*
 * Lists five Echeance options: AUCUNE, SEMAINE, DEUX_SEMAINES, MOIS and DATE.
 */
package tg.milawe.geze.ui.ecrans

enum class Echeance { AUCUNE, SEMAINE, DEUX_SEMAINES, MOIS, DATE }

/*
 * Three period units, JOUR, SEMAINE and MOIS, declared in that order.
 */
package tg.milawe.geze.ui

enum class UniteRythme { JOUR, SEMAINE, MOIS }

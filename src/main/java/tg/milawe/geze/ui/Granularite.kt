/*
 * Defines four time steps, declared from shortest (JOUR) to longest (ANNEE).
 */
package tg.milawe.geze.ui

enum class Granularite { JOUR, SEMAINE, MOIS, ANNEE }

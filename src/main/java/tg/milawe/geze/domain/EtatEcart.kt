/*
 * Classifies a gap as a shortfall, a surplus, or none.
 */
package tg.milawe.geze.domain

enum class EtatEcart { MANQUE, EXCEDENT, AUCUN }

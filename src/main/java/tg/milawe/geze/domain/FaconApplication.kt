/*
 * Enumerates four application modes: UNE_FOIS, VERSEMENT, SOLDE and DEUXIEME.
 */
package tg.milawe.geze.domain

enum class FaconApplication { UNE_FOIS, VERSEMENT, SOLDE, DEUXIEME }

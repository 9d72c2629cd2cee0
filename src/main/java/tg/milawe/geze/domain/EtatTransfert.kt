/*
 * Four states a transfer can report, from confirmed to lacking a departure.
 */
package tg.milawe.geze.domain

enum class EtatTransfert { CONFIRME, EN_ROUTE, NON_CONFIRME, SANS_DEPART }

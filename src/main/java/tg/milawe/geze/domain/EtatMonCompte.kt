/*
 * Pairs a required title string with a required secondary string, neither defaulted.
 */
package tg.milawe.geze.domain

data class EtatMonCompte(
    val titre: String,
    val sous: String,
)

/*
 * Immutable value holding three strings and a list of words that defaults to empty.
 */
package tg.milawe.geze.domain

/**
 * Being a data class, equality and copies cover all four fields, the word list included.
 */
data class EntreeReglage(
    val cle: String,
    val titre: String,
    val ou: String,
    val mots: List<String> = emptyList(),
)

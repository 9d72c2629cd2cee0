/*
 * Holds a category's name, icon, Long amount and a Float fraction.
 */
package tg.milawe.geze.ui

data class TopCat(val nom: String, val icone: String, val montant: Long, val fraction: Float)

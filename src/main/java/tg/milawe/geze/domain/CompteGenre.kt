/*
 * Pairs a GenreAction with a count, as a tally for one action kind.
 */
package tg.milawe.geze.domain

data class CompteGenre(val genre: GenreAction, val nombre: Int)

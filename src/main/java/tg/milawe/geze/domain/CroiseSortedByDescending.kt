/*
 * Sorts report rows largest first by the valeur of their last CelluleRapport cell, a null valeur
 * counting as 0.
 */
package tg.milawe.geze.domain

class CroiseSortedByDescending<T> : Comparator<Any?> {
    override fun compare(o: Any?, o1: Any?): Int {
            // Passing o1 before o reverses compareValues, so larger values come first; an empty
            // row makes last() throw.
            return compareValues(
                (o1 as List<*>).last().let { it as CelluleRapport }.valeur ?: 0L,
                (o as List<*>).last().let { it as CelluleRapport }.valeur ?: 0L,
            )
        }
}

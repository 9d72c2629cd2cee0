/*
 * Sorts category rows largest first by the sum of the valeur in cells 1 and 2, a null valeur
 * counting as 0.
 */
package tg.milawe.geze.domain

class ParCategorieSortedByDescending<T> : Comparator<Any?> {
    override fun compare(o: Any?, o1: Any?): Int {
            // A row holding 300 and 200 (sum 500) comes before one holding 400 and null (sum 400).
            return compareValues(
                ((o1 as List<*>)[1].let { it as CelluleRapport }.valeur ?: 0L) + (o1.get(2).let { it as CelluleRapport }.valeur ?: 0L),
                ((o as List<*>)[1].let { it as CelluleRapport }.valeur ?: 0L) + (o.get(2).let { it as CelluleRapport }.valeur ?: 0L),
            )
        }
}

/*
 * Sorts rows largest first by the valeur in cell 2, a null valeur counting as 0.
 */
package tg.milawe.geze.domain

class ParEnginSortedByDescending<T> : Comparator<Any?> {
    override fun compare(o: Any?, o1: Any?): Int {
            return compareValues(
                (o1 as List<*>)[2].let { it as CelluleRapport }.valeur ?: 0L,
                (o as List<*>)[2].let { it as CelluleRapport }.valeur ?: 0L,
            )
        }
}

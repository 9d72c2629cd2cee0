/*
 * Orders Operation values newest first, by comparing their dateMillis with the arguments reversed.
 */
package tg.milawe.geze.domain

class PersonnaliseSortedByDescending<T> : Comparator<Any?> {
    override fun compare(o: Any?, o1: Any?): Int {
            return compareValues((o1 as Operation).dateMillis, (o as Operation).dateMillis)
        }
}

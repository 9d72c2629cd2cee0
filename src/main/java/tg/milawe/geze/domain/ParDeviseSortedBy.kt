/*
 * Orders map entries by their String key, in ascending String order.
 */
package tg.milawe.geze.domain

class ParDeviseSortedBy<T> : Comparator<Any?> {
    override fun compare(o: Any?, o1: Any?): Int {
            return compareValues((o as Map.Entry<*, *>).key as String, (o1 as Map.Entry<*, *>).key as String)
        }
}

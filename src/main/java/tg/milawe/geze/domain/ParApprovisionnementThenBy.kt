/*
 * Wraps another comparator and breaks its ties by each Triple's first component, in ascending
 * order with nulls first.
 */
package tg.milawe.geze.domain

class ParApprovisionnementThenBy<T>(private val previous: Comparator<Any?>) : Comparator<Any?> {
    override fun compare(o: Any?, o1: Any?): Int {
            val compare = previous.compare(o, o1)
            // The first component is used only when the wrapped comparator returns 0.
            return if (compare != 0) compare else compareValues((o as Triple<*, *, *>).first as Comparable<Any?>?, (o1 as Triple<*, *, *>).first as Comparable<Any?>?)
        }
}

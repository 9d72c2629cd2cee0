/*
 * Orders Triple values largest first by their second component, so a null second component goes
 * last.
 */
package tg.milawe.geze.domain

class ParApprovisionnementCompareByDescending<T> : Comparator<Any?> {
    override fun compare(o: Any?, o1: Any?): Int {
            return compareValues((o1 as Triple<*, *, *>).second as Comparable<Any?>?, (o as Triple<*, *, *>).second as Comparable<Any?>?)
        }
}

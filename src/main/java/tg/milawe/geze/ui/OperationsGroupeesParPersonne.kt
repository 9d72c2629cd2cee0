/*
 * Wraps a string sequence as a Grouping keyed by the string itself, so eachCount tallies how often
 * each value repeats.
 */
package tg.milawe.geze.ui

import kotlin.collections.Grouping
import kotlin.sequences.Sequence

class OperationsGroupeesParPersonne(private val source: Sequence<String>) : Grouping<String, String> {

    override fun sourceIterator(): Iterator<String> {
        return source.iterator()
    }

    override fun keyOf(element: String): String {
        return element
    }
}

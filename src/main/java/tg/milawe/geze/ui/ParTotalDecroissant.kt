/*
 * Sorts pairs by their Long second element, largest total first.
 */
package tg.milawe.geze.ui

import java.util.Comparator

internal class ParTotalDecroissant : Comparator<Pair<*, Long>> {
    override fun compare(a: Pair<*, Long>, b: Pair<*, Long>): Int = b.second.compareTo(a.second)
}

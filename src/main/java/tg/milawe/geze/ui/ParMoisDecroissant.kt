/*
 * Sorts pairs by their month, latest first; each pair's second element is ignored.
 */
package tg.milawe.geze.ui

import java.util.Comparator
import kotlinx.datetime.YearMonth

internal class ParMoisDecroissant : Comparator<Pair<YearMonth, *>> {
    override fun compare(a: Pair<YearMonth, *>, b: Pair<YearMonth, *>): Int =
        b.first.compareTo(a.first)
}

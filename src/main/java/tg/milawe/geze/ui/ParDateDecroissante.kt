/*
 * Sorts pairs by their date, newest first; each pair's second element is ignored.
 */
package tg.milawe.geze.ui

import java.util.Comparator
import kotlinx.datetime.LocalDate

internal class ParDateDecroissante : Comparator<Pair<LocalDate, *>> {
    override fun compare(a: Pair<LocalDate, *>, b: Pair<LocalDate, *>): Int =
        b.first.compareTo(a.first)
}

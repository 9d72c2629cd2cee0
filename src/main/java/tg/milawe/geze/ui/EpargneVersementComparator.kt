/*
 * Orders Versement records newest first by comparing dateMillis with arguments swapped, reversing
 * natural order.
 */
package tg.milawe.geze.ui

import kotlin.comparisons.compareValues
import tg.milawe.geze.domain.Versement

/** Le plus récent d'abord. */
internal class EpargneVersementComparator : Comparator<Versement> {
    override fun compare(a: Versement, b: Versement) = compareValues(b.dateMillis, a.dateMillis)
}

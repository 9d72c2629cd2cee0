/*
 * Orders Operation records newest first: passing b before a inverts ascending dateMillis order, so
 * larger timestamps lead.
 */
package tg.milawe.geze.ui

import kotlin.comparisons.compareValues
import tg.milawe.geze.domain.Operation

/** La plus récente d'abord. */
internal class FicheCompteDateComparator : Comparator<Operation> {
    override fun compare(a: Operation, b: Operation): Int = compareValues(b.dateMillis, a.dateMillis)
}

package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operation

/**
 * Compare deux opérations par date décroissante, pour le tri du détail.
 */
class DetailOperationDateComparator<T> : Comparator<Operation> {
    /**
     * Comparing b before a puts the latest date first.
     */
    override fun compare(a: Operation, b: Operation): Int = compareValues(b.dateMillis, a.dateMillis)
}

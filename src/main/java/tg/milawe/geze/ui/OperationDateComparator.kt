/*
 * Compares operations by ascending dateMillis, so sorting with it puts them in chronological
 * order.
 */
package tg.milawe.geze.ui

import java.util.Comparator

import kotlin.comparisons.compareValues

import tg.milawe.geze.domain.Operation

class OperationDateComparator<T> : Comparator<Operation> {
    override fun compare(a: Operation, b: Operation): Int = compareValues(a.dateMillis, b.dateMillis)
}

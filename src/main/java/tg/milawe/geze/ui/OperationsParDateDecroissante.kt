/*
 * Orders operations newest first by comparing b's dateMillis to a's; both arguments must be
 * Operation instances, or the cast throws.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operation

class OperationsParDateDecroissante<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        val operation = b as Operation
        val compareValues = compareValues<Long>(operation.dateMillis, (a as Operation).dateMillis)
        return compareValues
    }
}

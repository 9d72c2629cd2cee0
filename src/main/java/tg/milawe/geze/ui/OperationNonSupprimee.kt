/*
 * Predicate that keeps only operations whose supprimeLe is null, usable directly with filter.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operation

object OperationNonSupprimee : (Operation) -> Boolean {
    override fun invoke(operation: Operation): Boolean {
        return operation.supprimeLe == null
    }
}

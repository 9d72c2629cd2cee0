/*
 * Exposes an operation's personneId as a function, giving null when the operation has none.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operation

object PersonneDeOperation : (Operation) -> String? {
    override fun invoke(operation: Operation): String? {
        return operation.personneId
    }
}

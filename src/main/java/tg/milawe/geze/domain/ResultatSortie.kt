/*
 * A two-case result: Prete holds a Passage, an Operation that may be absent and the amount owed
 * (montantDu), while Refusee holds only a RefusSortie reason.
 */
package tg.milawe.geze.domain

sealed class ResultatSortie {
    data class Prete(
        val passage: Passage,
        val operation: Operation?,
        val montantDu: Long,
    ) : ResultatSortie()

    data class Refusee(val raison: RefusSortie) : ResultatSortie()
}

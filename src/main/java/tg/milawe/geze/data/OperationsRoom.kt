/*
 * Adapts the Room DAO to the domain OperationsRepo, converting rows with versDomaine on reads and
 * versEntite on writes.
 */
package tg.milawe.geze.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.OperationsRepo

class OperationsRoom(
    private val db: GezeDb,
) : OperationsRepo {
    override fun observerToutes(): Flow<List<Operation>> =
        db.operations().observerToutes().map { l ->
            l.map { it.versDomaine() }
        }

    /**
     * ajouter and modifier both go through ecrire's insert-or-replace, so adding an existing
     * operation overwrites it, and modifying an unknown one inserts it.
     */
    override suspend fun ajouter(operation: Operation) = db.operations().ecrire(operation.versEntite())

    override suspend fun modifier(operation: Operation) = db.operations().ecrire(operation.versEntite())

    override suspend fun supprimer(
        id: String,
        quand: Long,
    ) = db.operations().supprimer(id, quand)

    override suspend fun effacer(id: String): Unit = db.operations().effacer(id)

    override suspend fun effacerDuCompte(compteId: String): Unit = db.operations().effacerDuCompte(compteId)
}

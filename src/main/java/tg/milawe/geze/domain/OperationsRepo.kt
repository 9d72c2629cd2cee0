/*
 * Stores operations: observe them all as a Flow, write through suspending calls.
 */
package tg.milawe.geze.domain

import kotlinx.coroutines.flow.Flow

interface OperationsRepo {
    fun observerToutes(): Flow<List<Operation>>
    suspend fun ajouter(operation: Operation)
    suspend fun modifier(operation: Operation)
    /**
     * Receives a time, unlike effacer.
     */
    suspend fun supprimer(id: String, quand: Long)
    suspend fun effacer(id: String)
    suspend fun effacerDuCompte(compteId: String)
}

/*
 * Storage contract for persons: observe the full list as a Flow, and add one through a suspending
 * call.
 */
package tg.milawe.geze.domain

import kotlinx.coroutines.flow.Flow

/**
 * Les personnes enregistrées.
 */
interface PersonnesRepo {
    fun observerToutes(): Flow<List<Personne>>

    suspend fun ajouter(personne: Personne)
}

package tg.milawe.geze.data

import kotlinx.coroutines.flow.Flow

/**
 * Accès aux dettes stockées.
 */
interface DettesDao {

    fun observerToutes(): Flow<List<DetteE>>

    suspend fun ecrire(dette: DetteE)

    /** Marque la dette comme supprimée à l'instant [quand]. */
    suspend fun supprimer(id: String, quand: Long)

    /**
     * Takes no timestamp, unlike supprimer, which only marks the debt.
     */
    suspend fun effacer(id: String)
}

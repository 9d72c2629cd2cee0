package tg.milawe.geze.domain

import kotlinx.coroutines.flow.Flow

/** Port du volet dettes / ventes à crédit. */
interface DettesRepo {
    fun observerToutes(): Flow<List<Dette>>
    /**
     * Callers build the full Dette, including id and timestamps; this port receives them
     * ready-made.
     */
    suspend fun ajouter(dette: Dette)
    suspend fun modifier(dette: Dette)
    /** Suppression douce : date la tombe (`supprimeLe`). */
    suspend fun supprimer(id: String, quand: Long)
    /** Effacement réel. */
    suspend fun effacer(id: String)
}

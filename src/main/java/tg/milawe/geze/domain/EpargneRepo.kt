package tg.milawe.geze.domain

import kotlinx.coroutines.flow.Flow

/**
 * Both deletions take an id and a Long quand rather than the whole object.
 */
interface EpargneRepo {
    /** Enregistre un versement avec les opérations qu'il entraîne. */
    suspend fun verser(versement: Versement, operations: List<Operation>)

    /** Enregistre un [Objectif] ou en ajuste un existant. */
    suspend fun ecrireObjectif(objectif: Objectif)

    suspend fun supprimerObjectif(id: String, quand: Long)

    /** Enregistre un [Versement] seul, sans [Operation] associée. */
    suspend fun ecrireVersement(versement: Versement)

    suspend fun supprimerVersement(id: String, quand: Long)

    fun observerObjectifs(): Flow<List<Objectif>>
    fun observerVersements(): Flow<List<Versement>>
}

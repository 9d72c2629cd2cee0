package tg.milawe.geze.domain

import kotlinx.coroutines.flow.Flow

/** Source de vérité du parking véhicules. */
interface ParkingRepo {
    fun observerPassages(): Flow<List<Passage>>
    fun observerTypes(): Flow<List<TypeEngin>>
    fun observerIdsSupprimes(): Flow<Set<String>>

    /** Numéro de ticket suivant. */
    suspend fun prochainNumero(): Int

    /**
     * Takes a whole Passage, unlike entrer and sortir, which take prepared results.
     */
    suspend fun ecrirePassage(passage: Passage)
    /** Enregistre une entrée. */
    suspend fun entrer(prete: ResultatEntree.Prete)
    /** Enregistre une sortie. */
    suspend fun sortir(prete: ResultatSortie.Prete)
    /**
     * Deletions take a time quand along with the id; supprimerType does the same.
     */
    suspend fun supprimerPassage(id: String, quand: Long)

    suspend fun ecrireType(type: TypeEngin)
    suspend fun supprimerType(id: String, quand: Long)
}

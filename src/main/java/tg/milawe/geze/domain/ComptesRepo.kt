/*
 * Declares Compte storage: two observable lists, a one-shot read that includes archives, a
 * standard account lookup, and suspend writes, where archiving and restoring take an EpochMilli.
 */
package tg.milawe.geze.domain

import kotlinx.coroutines.flow.Flow

interface ComptesRepo {
    fun observerTous(): Flow<List<Compte>>
    fun observerArchives(): Flow<List<Compte>>
    suspend fun tousMemeArchives(): List<Compte>

    suspend fun compteStandard(): Compte

    suspend fun ajouter(compte: Compte)
    suspend fun modifier(compte: Compte)
    suspend fun archiver(id: String, quand: EpochMilli)
    suspend fun restaurer(id: String, quand: EpochMilli)
    suspend fun effacer(id: String)
}

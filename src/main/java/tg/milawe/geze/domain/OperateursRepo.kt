/*
 * Declares operator storage: active and archived lists are observed as flows, while adding,
 * updating and archiving are suspending calls.
 */
package tg.milawe.geze.domain

import kotlinx.coroutines.flow.Flow

/** Accès aux opérateurs (liste active, archives). */
interface OperateursRepo {
    fun observerTous(): Flow<List<Operateur>>

    fun observerArchives(): Flow<List<Operateur>>

    suspend fun ajouter(operateur: Operateur)

    suspend fun modifier(operateur: Operateur)

    suspend fun archiver(id: String, quand: Long)
}

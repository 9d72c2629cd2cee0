/*
 * Exposes the `dettes` DAO as the domain repository. Reads convert each `DetteE` with
 * `versDomaine`, and both `ajouter` and `modifier` convert with `versEntite` into the same upsert
 * `ecrire`, so either call creates or overwrites a row.
 */
package tg.milawe.geze.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.DettesRepo

/** Implémentation Room de [DettesRepo]. */
class DettesRoom(private val db: GezeDb) : DettesRepo {
    override fun observerToutes(): Flow<List<Dette>> =
        db.dettes().observerToutes().map { liste -> liste.map { it.versDomaine() } }
    override suspend fun ajouter(dette: Dette) = db.dettes().ecrire(dette.versEntite())
    override suspend fun modifier(dette: Dette) = db.dettes().ecrire(dette.versEntite())
    override suspend fun supprimer(id: String, quand: Long) = db.dettes().supprimer(id, quand)
    override suspend fun effacer(id: String) = db.dettes().effacer(id)
}

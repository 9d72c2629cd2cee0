package tg.milawe.geze.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Le référentiel des **catégories** — ce qui s'y ajoute et s'y archive.
 */
interface CategoriesRepo {

    fun observerToutes(): Flow<List<Categorie>>
    suspend fun ajouter(categorie: Categorie)
    suspend fun archiver(id: String, quand: Long)
    /**
     * By default this emits a single empty list, so no archives show.
     */
    fun observerArchivees(): Flow<List<Categorie>> = flowOf(emptyList())
}

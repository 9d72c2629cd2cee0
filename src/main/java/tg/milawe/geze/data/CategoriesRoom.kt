package tg.milawe.geze.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.CategoriesRepo

/** Implémentation Room du [CategoriesRepo] abstrait par le domaine. */
class CategoriesRoom(private val db: GezeDb) : CategoriesRepo {
    /**
     * Each emission is mapped item by item to the domain type, and the DAO order by nom is kept.
     */
    override fun observerToutes(): Flow<List<Categorie>> =
        db.categories().observerToutes().map { liste -> liste.map { it.versDomaine() } }

    /**
     * Goes through INSERT OR REPLACE, so adding with an id that is already stored overwrites that
     * row.
     */
    override suspend fun ajouter(categorie: Categorie) =
        db.categories().ecrire(categorie.versEntite())

    override fun observerArchivees(): Flow<List<Categorie>> =
        db.categories().observerArchivees().map { liste -> liste.map { it.versDomaine() } }

    // Soft delete : on renseigne `supprimeLe` au lieu de supprimer la ligne.
    override suspend fun archiver(id: String, quand: Long) =
        db.categories().archiver(id, quand)
}

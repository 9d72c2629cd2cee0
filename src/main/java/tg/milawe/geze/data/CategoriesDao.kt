package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoriesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ecrire(categorie: CategorieE)

    @Query("SELECT * FROM categories WHERE supprimeLe IS NULL ORDER BY nom")
    fun observerToutes(): Flow<List<CategorieE>>

    @Query("SELECT * FROM categories WHERE supprimeLe IS NOT NULL ORDER BY nom")
    fun observerArchivees(): Flow<List<CategorieE>>

    @Query("UPDATE categories SET supprimeLe = :quand, modifieLe = :quand WHERE id = :id")
    suspend fun archiver(id: String, quand: Long)
}

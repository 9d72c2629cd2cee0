/*
 * Room access to rayons: deletion stamps supprimeLe instead of removing rows, and tous() hides the
 * stamped ones.
 */
package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RayonsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ecrire(rayon: RayonE)

    @Query("SELECT * FROM rayons WHERE supprimeLe IS NULL ORDER BY nom COLLATE NOCASE")
    fun tous(): Flow<List<RayonE>>

    /**
     * An unknown id matches no row and changes nothing.
     */
    @Query("UPDATE rayons SET supprimeLe = :quand, modifieLe = :quand WHERE id = :id")
    suspend fun supprimer(id: String, quand: Long)
}

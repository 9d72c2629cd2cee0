package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TypesEnginDao {

    @Query("SELECT * FROM types_engin WHERE supprimeLe IS NULL ORDER BY ordre, nom")
    fun observerTous(): Flow<List<TypeEnginE>>

    /** Tombstones connus de cet appareil : id des types supprimés. */
    @Query("SELECT id FROM types_engin WHERE supprimeLe IS NOT NULL")
    fun observerIdsSupprimes(): Flow<List<String>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ecrire(type: TypeEnginE)

    @Query("UPDATE types_engin SET supprimeLe = :quand, modifieLe = :quand WHERE id = :id")
    suspend fun supprimer(id: String, quand: Long)
}

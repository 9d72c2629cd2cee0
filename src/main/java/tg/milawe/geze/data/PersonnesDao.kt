/*
 * Observes people that are not soft-deleted, sorted by nom, and upserts a person.
 */
package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Accès Room aux personnes.
 */
@Dao
interface PersonnesDao {

    @Query("SELECT * FROM personnes WHERE supprimeLe IS NULL ORDER BY nom")
    fun observerToutes(): Flow<List<PersonneE>>

    /**
     * REPLACE overwrites the whole row that has the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ecrire(personne: PersonneE)
}

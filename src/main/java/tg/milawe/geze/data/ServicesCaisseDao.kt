/*
 * Room access to services_caisse. tous streams every row, including ones with supprimeLe set,
 * newest opening first. ecrire overwrites any row sharing the same id.
 */
package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ServicesCaisseDao {
    @Query("SELECT * FROM services_caisse ORDER BY ouvertLe DESC")
    fun tous(): Flow<List<ServiceCaisseE>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ecrire(service: ServiceCaisseE)
}

/*
 * Room access to a single settings row kept at id 1, read once or observed as it changes.
 */
package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ReglagesDao {

    /**
     * Returns null until a row with id 1 exists.
     */
    @Query("SELECT * FROM reglages WHERE id = 1")
    suspend fun lire(): ReglagesE?

    @Query("SELECT * FROM reglages WHERE id = 1")
    fun observer(): Flow<ReglagesE?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ecrire(reglages: ReglagesE)
}

/*
 * Room DAO for the operations table. Writes upsert whole rows, reads stream only rows that are not
 * soft-deleted, and two queries delete rows physically, either by id or for a whole compteId.
 */
package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OperationsDao {
    /**
     * REPLACE makes a write with an existing id overwrite the whole row, so inserting and editing
     * share this call.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun ecrire(operation: OperationE)
    // Soft delete: marks the row as deleted instead of removing it
    @Query("UPDATE operations SET supprimeLe = :quand WHERE id = :id") suspend fun supprimer(id: String, quand: Long)
    /**
     * Emits again whenever the table changes. Ties on dateMillis are ordered by id, so the list
     * order stays stable.
     */
    @Query("SELECT * FROM operations WHERE supprimeLe IS NULL ORDER BY dateMillis DESC, id DESC") fun observerToutes(): Flow<List<OperationE>>
    @Query("DELETE FROM operations WHERE id = :id") suspend fun effacer(id: String)
    @Query("DELETE FROM operations WHERE compteId = :compteId") suspend fun effacerDuCompte(compteId: String)
}

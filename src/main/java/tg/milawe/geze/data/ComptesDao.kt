package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Archiving only stamps supprimeLe; the row stays until effacer deletes it, and restaurer clears
 * the stamp again.
 */
@Dao
interface ComptesDao {

    /**
     * Writing an existing id replaces the whole row, supprimeLe included.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ecrire(compte: CompteE)

    /** Les comptes courants, le premier créé en tête. */
    @Query("SELECT * FROM compte WHERE supprimeLe IS NULL ORDER BY creeLe ASC")
    fun observerTous(): Flow<List<CompteE>>

    /** Les comptes archivés. */
    @Query("SELECT * FROM compte WHERE supprimeLe IS NOT NULL ORDER BY creeLe ASC")
    fun observerArchives(): Flow<List<CompteE>>

    /**
     * Includes archived accounts, in no set order.
     */
    @Query("SELECT * FROM compte")
    suspend fun tousMemeArchives(): List<CompteE>

    /** Pose l'archive : le compte disparaît du choix. */
    @Query("UPDATE compte SET supprimeLe = :quand WHERE id = :id")
    suspend fun archiver(id: String, quand: Long)

    /** Lève l'archive d'un compte. */
    @Query("UPDATE compte SET supprimeLe = NULL, modifieLe = :quand WHERE id = :id")
    suspend fun restaurer(id: String, quand: Long)

    /** Le compte par défaut : le premier créé. */
    @Query("SELECT * FROM compte WHERE supprimeLe IS NULL ORDER BY creeLe ASC LIMIT 1")
    suspend fun standard(): CompteE?

    /** Supprime le compte définitivement. */
    @Query("DELETE FROM compte WHERE id = :id")
    suspend fun effacer(id: String)
}

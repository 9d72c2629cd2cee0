package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import kotlinx.coroutines.flow.Flow

@Dao
interface PassagesDao {

    @Query("SELECT * FROM passage_table WHERE supprimeLe IS NULL ORDER BY numero ASC")
    fun observerTous(): Flow<List<PassageE>>

    /** Tombstones connus de cet appareil : id des passages supprimés. */
    @Query("SELECT id FROM passage_table WHERE supprimeLe IS NOT NULL")
    fun observerIdsSupprimes(): Flow<List<String>>

    /**
     * REPLACE overwrites the whole row, so writing a null supprimeLe restores a deleted passage.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ecrire(passage: PassageE)

    /**
     * Soft delete: the row stays, so maxNumero still counts its number and it is not handed out
     * again.
     */
    @Query("UPDATE passage_table SET supprimeLe = :quand WHERE id = :id")
    suspend fun supprimer(id: String, quand: Long)

    /** Numéro le plus haut à ce jour, tous passages confondus, supprimés
     *  compris ; 0 si la table est vide. */
    @Query("SELECT COALESCE(MAX(numero), 0) FROM passage_table")
    suspend fun maxNumero(): Int?
}

/*
 * Room access to savings goals and payments, where writes replace any conflicting row, deletions
 * only set the suppression flag and the misAJour timestamp, and the Flow queries emit fresh
 * filtered lists as the tables change.
 */
package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** Accès aux tables d’épargne. Suppression logique : on écrit mais on ne retire rien. */
@Dao
interface EpargneDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ecrireObjectif(objectif: ObjectifE)

    @Query("SELECT * FROM objectifs_e WHERE suppression = 0 ORDER BY cree DESC")
    fun observerObjectifs(): Flow<List<ObjectifE>>

    /**
     * The row stays in the table, and only the suppression = 0 filter in the observer query hides
     * it.
     */
    @Query("UPDATE objectifs_e SET suppression = 1, misAJour = :quand WHERE id = :id")
    suspend fun supprimerObjectif(id: String, quand: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ecrireVersement(versement: VersementE)

    /**
     * Newest payment date first.
     */
    @Query("SELECT * FROM versements_e WHERE suppression = 0 ORDER BY date DESC")
    fun observerVersements(): Flow<List<VersementE>>

    @Query("UPDATE versements_e SET suppression = 1, misAJour = :quand WHERE id = :id")
    suspend fun supprimerVersement(id: String, quand: Long)
}

package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** Liste des opérateurs de la boutique. */
@Dao
interface OperateursDao {
    /**
     * Archived operators never appear here. Order follows id, not nom.
     */
    @Query("SELECT * FROM operateurs WHERE supprimeLe IS NULL ORDER BY id")
    fun observerTous(): Flow<List<OperateurE>>

    /** Opérateurs retirés de la liste, historique conservé. */
    @Query("SELECT * FROM operateurs WHERE supprimeLe IS NOT NULL ORDER BY id")
    fun observerArchives(): Flow<List<OperateurE>>

    /**
     * REPLACE overwrites the row with the same id. Writing supprimeLe as null brings back an
     * archived operator. Archiving leaves an already archived row unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ecrire(operateur: OperateurE)

    /**
     * Efface logiquement un opérateur : la ligne est conservée avec sa date
     * de suppression.
     */
    @Query("UPDATE operateurs SET supprimeLe = :quand, modifieLe = :quand WHERE id = :id AND supprimeLe IS NULL")
    suspend fun archiver(
        id: String,
        quand: Long,
    )
}

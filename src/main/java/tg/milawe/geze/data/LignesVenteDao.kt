package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LignesVenteDao {
    /**
     * A clash on id replaces the whole row, so every column, supprimeLe included, takes the value
     * from the given object.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ecrire(ligne: LigneVenteE)

    /** Lignes actives (non supprimées). */
    @Query("SELECT * FROM lignes_vente WHERE supprimeLe IS NULL")
    fun observerToutes(): Flow<List<LigneVenteE>>

    /**
     * Lignes supprimées appartenant à une vente elle-même supprimée.
     */
    @Query(
        "SELECT * FROM lignes_vente WHERE supprimeLe IS NOT NULL " +
            "AND venteId IN (SELECT id FROM ventes WHERE supprimeLe IS NOT NULL)"
    )
    /**
     * Excludes deleted lines of active sales, and active lines of deleted sales.
     */
    fun observerDesAnnulees(): Flow<List<LigneVenteE>>

    /**
     * Marque les lignes données comme supprimées à la date [quand]
     * (suppression logique). Elles quittent alors [observerToutes].
     */
    @Query("UPDATE lignes_vente SET supprimeLe = :quand, modifieLe = :quand WHERE id IN (:ids)")
    suspend fun supprimerLignes(ids: List<String>, quand: Long)
}

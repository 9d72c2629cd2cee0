package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AjustementsStockDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ecrire(ajustement: AjustementStockE)

    /** Tout le journal du stock, lignes supprimées comprises (le calcul les écarte). */
    @Query("SELECT * FROM ajustements_stock ORDER BY dateMillis")
    fun tous(): Flow<List<AjustementStockE>>
}

/*
 * Declares the Room access to the articles table: an upsert keyed by id, a live list of
 * non-archived articles sorted by name, and archiving that stamps supprimeLe and modifieLe with
 * the same time.
 */
package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ArticlesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ecrire(article: ArticleE)

    /** Les articles non archivés, triés par nom. */
    @Query("SELECT * FROM articles WHERE supprimeLe IS NULL ORDER BY nom")
    fun observerTous(): Flow<List<ArticleE>>

    @Query("UPDATE articles SET supprimeLe = :quand, modifieLe = :quand WHERE id = :id")
    suspend fun archiver(id: String, quand: Long)
}

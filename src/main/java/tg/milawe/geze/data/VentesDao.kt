package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Both annuler and supprimer set supprimeLe, so both land in observerAnnulees; neither updates
 * modifieLe, and only annuler records annulePar.
 */
@Dao
interface VentesDao {

    /**
     * REPLACE overwrites every column, so writing an older copy with supprimeLe null brings a
     * trashed sale back into observerToutes.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)  // insère, ou remplace la vente existante
    suspend fun ecrire(vente: VenteE)

    // Le plus grand numéro enregistré (null si aucune vente).
    @Query("SELECT MAX(numero) FROM ventes")
    suspend fun maxNumero(): Int?

    // Annule une vente en notant qui l'a annulée.
    @Query("UPDATE ventes SET supprimeLe = :quand, annulePar = :par WHERE id = :id")
    suspend fun annuler(id: String, quand: Long,par: String)

    // Met une vente à la corbeille.
    @Query("UPDATE ventes SET supprimeLe = :quand WHERE id = :id")
    suspend fun supprimer(id: String, quand: Long)

    // Les ventes vivantes, les plus récentes d'abord.
    @Query("SELECT * FROM ventes WHERE supprimeLe IS NULL ORDER BY creeLe DESC")
    fun observerToutes(): Flow<List<VenteE>>

    // Les ventes envoyées à la corbeille, les plus récentes d'abord.
    @Query("SELECT * FROM ventes WHERE supprimeLe IS NOT NULL ORDER BY supprimeLe DESC")
    fun observerAnnulees(): Flow<List<VenteE>>
}

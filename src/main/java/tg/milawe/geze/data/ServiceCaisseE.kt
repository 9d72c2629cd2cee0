package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Un service de caisse : ouverture, fermeture et montants. */
@Entity(tableName = "services_caisse", indices = [Index("operateurId"), Index("compteId"), Index("ouvertLe")])
data class ServiceCaisseE(
    @PrimaryKey val id: String,
    val compteId: String,
    val operateurId: String,
    val fondOuverture: Long,
    val ouvertLe: Long,
    val fermeLe: Long?,
    val montantCompte: Long?,
    val attendu: Long?,
    val fermeture: String?,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long?,
)

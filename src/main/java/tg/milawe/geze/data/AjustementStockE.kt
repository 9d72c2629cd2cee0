package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Une ligne du journal de stock : [ecart] signé sur l'article ; [compte] non nul pour un comptage.
 */
@Entity(tableName = "ajustements_stock", indices = [Index("modifieLe")])
data class AjustementStockE(
    @PrimaryKey val id: String,
    val articleId: String,
    val ecart: Int,
    val motif: String?,
    val prixUnitaire: Long?,
    val transfertId: String?,
    val modifiePar: String?,
    val dateMillis: Long,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long?,
    val compte: Int?,
)

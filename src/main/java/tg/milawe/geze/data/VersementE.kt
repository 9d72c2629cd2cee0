package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting an objectif hard-deletes its versements, whatever their supprimeLe value. The
 * objectifId index keeps that cascade and per-objectif lookups from scanning the whole table.
 */
@Entity(
    tableName = "versements",
    foreignKeys = [ForeignKey(
        entity = ObjectifE::class, parentColumns = ["id"], childColumns = ["objectifId"],
        onDelete = ForeignKey.CASCADE,
    )],
    indices = [Index("objectifId"), Index("operationId")],
)
/** Versement vers un objectif. */
data class VersementE(
    @PrimaryKey val id: String,
    val objectifId: String,
    val montant: Long,
    val dateMillis: Long,
    /** Opération source éventuelle ; `null` sinon. */
    val operationId: String?,
    /** Origine du versement. */
    val source: String,
    val creeLe: Long,
    val modifieLe: Long,
    /** Suppression logique : date de suppression, `null` sinon. */
    val supprimeLe: Long?,
)

/*
 * Stores one rayon as a Room row, where a non-null supprimeLe marks it deleted rather than
 * removed.
 */
package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "rayons")
data class RayonE(
    @PrimaryKey val id: String,
    val nom: String,
    val creeLe: Long,
    /** Horodatage de la dernière modification. */
    val modifieLe: Long,
    val supprimeLe: Long?,
)

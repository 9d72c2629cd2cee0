/*
 * Row of the personnes table, keyed by id and indexed on nom. A non-null supprimeLe marks a soft
 * deletion.
 */
package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Personne — entité Room.
 */
@Entity(
    tableName = "personnes",
    indices = [Index("nom")],
)
data class PersonneE(
    @PrimaryKey val id: String,
    val nom: String,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long?,
    val telephone: String?,
    val activite: String? = null,
)

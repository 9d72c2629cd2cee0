package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Un opérateur de la boutique : un nom et un code chiffré.
 * codeHash et codeSel : hachage et sel du code ; codeIterations : nombre
 * d'itérations du hachage. Droits = mots séparés par des virgules.
 */
@Entity(
    tableName = "operateurs",
)
/**
 * The code itself is never stored: checking an entered code needs the hash, salt and iteration
 * count together.
 */
data class OperateurE(
    @PrimaryKey val id: String,
    val nom: String,
    val codeHash: String,
    val codeSel: String,
    val codeIterations: Int,
    val droits: String,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long?,
)

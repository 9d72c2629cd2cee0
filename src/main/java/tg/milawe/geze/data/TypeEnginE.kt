package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Type d'engin du parking tel que stocké ; [mode] porte le nom du mode de tarif.
 * `supprimeLe` non nul = type supprimé.
 */
@Entity(tableName = "types_engin", indices = [Index("modifieLe")])
data class TypeEnginE(
    @PrimaryKey val id: String,
    val nom: String,
    val icone: String,
    val mode: String,
    val prixPassage: Long,
    val premiereHeure: Long,
    val heureSuivante: Long,
    val prixJour: Long,
    val ordre: Int,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long?,
)

package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Catégorie d'opération telle que stockée. [pour] porte le nom du flux visé ;
 * `supprimeLe` non nul = catégorie archivée.
 */
@Entity(tableName = "categories", indices = [Index("modifieLe")])
data class CategorieE(
    @PrimaryKey val id: String,
    val nom: String,
    val icone: String,
    val pour: String,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long?,
)

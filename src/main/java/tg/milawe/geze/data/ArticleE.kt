package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Article du catalogue. `supprimeLe` non nul = article archivé.
 */
@Entity(tableName = "articles")
data class ArticleE(
    @PrimaryKey val id: String,
    val nom: String,
    val prix: Long,
    val prixAchat: Long?,
    val stock: Int,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long?,
    val rayonId: String? = null,
    val photo: String? = null,
    val seuilAlerte: Int? = null,
    val reference: String? = null
)

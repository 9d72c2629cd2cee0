package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Un compte. [soldeInitial] est le solde d'ouverture. [activite] range le compte dans
 * « Personnel » ou ailleurs. L'archivage est logique : [supprimeLe], quand il est renseigné,
 * marque le compte comme archivé.
 */
@Entity(tableName = "compte")
data class CompteE(
    @PrimaryKey
    val id: String,
    val nom: String,
    val type: String,
    val source: String,
    val soldeInitial: Long,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long?,
    // Le rattachement du compte, « PERSONNEL » par défaut.
    val activite: String = "PERSONNEL",
    // Le coût estimé lié à ce compte, absent par défaut.
    val coutEstime: Long? = null,
)

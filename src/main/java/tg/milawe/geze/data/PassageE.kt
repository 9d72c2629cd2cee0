package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Passage en régie tel que stocké dans Room (`passage_table`).
 */
@Entity(tableName = "passage_table")
data class PassageE(
    @PrimaryKey val id: String,
    /** Numéro d'ordre du passage ; sert de clé de tri. */
    val numero: Int,
    val prefixe: String?,
    val typeEnginId: String,
    val plaque: String,
    val plaqueRemorque: String?,
    val photo: String?,
    val couleur: String?,
    val entreeMillis: Long,
    val sortieMillis: Long?,
    val montant: Long?,
    val operationId: String?,
    /** Sortie enregistrée sans paiement. */
    val sansPayer: Boolean,
    /** Dernier terminal à avoir modifié la ligne. */
    val modifiePar: String?,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long?,
)

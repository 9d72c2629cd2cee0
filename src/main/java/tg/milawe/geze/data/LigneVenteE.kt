package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Une ligne (article vendu) d'une vente.
 *
 * - [articleId] : lien optionnel vers l'article du catalogue ; peut rester nul.
 * - [designation] : nom de l'article au moment de la vente.
 * - [supprimeLe] : suppression logique ; nul tant que la ligne est active.
 */
@Entity(tableName = "lignes_vente")
data class LigneVenteE(
    @PrimaryKey val id: String,
    val venteId: String,
    val designation: String,
    val quantite: Int,
    val prixUnitaire: Long,
    val articleId: String?,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long?,
    /** Identifiant du rendu ; nul par défaut. */
    val renduPar: String? = null,
)

package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.PrimaryKey

// En-tête d'une vente.
@Entity(tableName = "ventes")
data class VenteE(
    @PrimaryKey val id: String,                 // identifiant de la vente
    val numero: Int,                            // numéro de reçu
    val prefixe: String? = null,                // préfixe du numéro
    val operationId: String?,
    val remise: Long,
    val creeLe: Long,                           // instant de création
    val modifieLe: Long,                        // dernière modification de l'en-tête
    val supprimeLe: Long?,                      // mise à la corbeille (null = vivante)
    val remisePourcent: Int? = null,
    val modifiePar: String? = null,
    val remisePar: String? = null,
    val annulePar: String? = null,
    val gracie: Long = 0L,
    val graciePar: String? = null,
    val gracieLe: Long? = null,
)

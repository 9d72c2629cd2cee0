/*
 * Holds one account operation as an immutable value, with a Long amount and dateMillis.
 */
package tg.milawe.geze.domain

/**
 * Only id, compteId, type, montant and the three timestamps are required; every other field
 * defaults to null.
 */
data class Operation(
    val id: String,
    val compteId: String,
    val type: TypeOperation,
    val montant: Long,
    val designation: String? = null,
    val categorieId: String? = null,
    val personneId: String? = null,
    val detteId: String? = null,
    val roleDette: RoleDette? = null,
    val transfertId: String? = null,
    val dateMillis: Long,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long? = null,
    val modifiePar: String? = null,
    val commission: Long? = null,
    val numeroClient: String? = null,
    val referenceOperateur: String? = null,
    val moyen: MoyenPaiement? = null,
)

package tg.milawe.geze.domain

/**
 * Equality and copy() cover every field, so two sales differ whenever any timestamp or audit field
 * differs.
 */
data class Vente(
    val id: String,
    val numero: Int,
    val prefixe: String? = null,
    val operationId: String? = null,
    val remise: Long = 0L,
    val remisePourcent: Int? = null, // exemple 10 pour 10 %
    val modifiePar: String? = null,
    val remisePar: String? = null,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long? = null,   // soft delete
    val annulePar: String? = null,
    val gracie: Long = 0L,          // montant gracié
    val graciePar: String? = null,  // opérateur ayant gracié cette vente
    val gracieLe: Long? = null      // date de la grâce
)

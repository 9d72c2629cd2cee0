package tg.milawe.geze.domain

/**
 * Un passage au péage.
 */
data class Passage(
    val id: String,
    val numero: Int,
    // Préfixe de numérotation (`A-`).
    val prefixe: String? = null,
    val typeEnginId: String,
    val plaque: String,
    val plaqueRemorque: String? = null,
    val photo: String? = null,
    val couleur: String? = null,
    val entreeMillis: Long,
    val sortieMillis: Long? = null,
    val montant: Long? = null,
    val operationId: String? = null,
    val sansPayer: Boolean = false,
    val modifiePar: String? = null,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long? = null,
)

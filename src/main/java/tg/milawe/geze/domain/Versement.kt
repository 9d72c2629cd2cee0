package tg.milawe.geze.domain

/**
 * Un **versement** : une contribution datée à un objectif.
 *
 * Champs :
 * - [operationId] : référence facultative à une opération liée.
 * - [source] : origine du versement.
 */
data class Versement(
    val id: String,
    val objectifId: String,
    val montant: Long,
    val dateMillis: Long,
    val operationId: String? = null,
    val source: SourceVersement = SourceVersement.MAIN,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long? = null,
)

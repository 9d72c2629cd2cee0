package tg.milawe.geze.domain

/**
 * Forme d’un opérateur remonté, sans aucun secret ni hash.
 * [supprimeLe] est non nul pour une ligne supprimée.
 */
data class OperateurRemonte(
    val id: String,
    val nom: String,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long? = null,
    val droits: Set<Droit> = emptySet()
)

package tg.milawe.geze.domain

/**
 * Un rayon. `supprimeLe` : null = actif, sinon instant de la suppression.
 */
data class Rayon(
    val id: String,
    val nom: String,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long? = null,
)

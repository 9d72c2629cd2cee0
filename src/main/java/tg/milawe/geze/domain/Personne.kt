/*
 * Immutable record of a person: identifier, name, creation and modification stamps, and optional
 * fields defaulting to null.
 */
package tg.milawe.geze.domain

data class Personne(
    val id: String,
    val nom: String,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long? = null,
    val telephone: String? = null,
    val activite: Activite? = null,
)

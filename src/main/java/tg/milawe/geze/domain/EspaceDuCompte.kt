/*
 * Immutable value: caisse flag, espace and entreLe are required; telephones default empty and the
 * other fields null.
 */
package tg.milawe.geze.domain

data class EspaceDuCompte(
    val caisse: Boolean,
    val espace: String,
    val entreLe: Long,
    val telephones: List<TelephoneEspace> = emptyList(),
    val places: Int? = null,
    val prenom: String? = null,
    val nom: String? = null,
    val email: String? = null,
    val demandeTelephone: Long? = null,
)

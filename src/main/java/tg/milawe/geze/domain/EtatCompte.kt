/*
 * Groups an account's email, pending licence request, flags, recoverable items and optional cloud
 * state, each defaulting to empty.
 */
package tg.milawe.geze.domain

data class EtatCompte(
    val email: String? = null,
    val demande: DemandeLicenceEnCours? = null,
    val signatureFermee: Boolean = false,
    val ailleurs: Boolean = false,
    val recuperables: List<Recuperable> = emptyList(),
    val cloud: EtatCloud? = null,
)

package tg.milawe.geze.domain

/**
 * Une demande d'appairage d'un appareil.
 */
data class DemandeAppairage(
    val id: String,
    val numeroAppareil: String,
    val nomBoutique: String,
    val activite: Activite,
    val etat: EtatDemande,
    val demandeeLe: Long,
    val trancheeLe: Long? = null,
    val motif: String? = null,
)

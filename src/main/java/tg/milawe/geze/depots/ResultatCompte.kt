package tg.milawe.geze.depots

import tg.milawe.geze.domain.DemandeLicenceEnCours
import tg.milawe.geze.domain.EtatCloud
import tg.milawe.geze.domain.Recuperable

sealed class ResultatCompte {
    /**
     * The later fields all default to absent, empty, zero or false, so a caller must give only
     * email, licence, signatureFermee and demande.
     */
    data class Connecte(
        val email: String,
        val licence: String?,
        val signatureFermee: Boolean,
        /** La demande de licence en attente, s'il y en a une. */
        val demande: DemandeLicenceEnCours?,
        val ailleurs: Boolean = false,
        /** Les pièces qu'on peut aller reprendre, s'il y en a. */
        val recuperables: List<Recuperable> = emptyList(),
        val revision: Int = 0,
        /** Les modules à rendre. Vide s'il n'y en a aucun. */
        val rendre: Set<tg.milawe.geze.domain.Module> = emptySet(),
        /** L'état cloud rendu avec le compte, s'il y en a un. */
        val cloud: EtatCloud? = null,
        val brancher: Boolean = false,
    ) : ResultatCompte()
    /**
     * Refuse carries a numeric code and a reason. Panne carries only a detail text.
     */
    data class Refuse(val code: Int, val motif: String) : ResultatCompte()
    data class Panne(val detail: String) : ResultatCompte()
}

package tg.milawe.geze.depots

import tg.milawe.geze.domain.EspaceDuCompte

/** Ce qu'a rendu le serveur quand le poste lui demande l'état du compte. */
sealed class ResultatMonCompte {

    /** L'état du compte, tel que le poste le lit. */
    data class Su(val espace: EspaceDuCompte) : ResultatMonCompte()

    /** Refus du serveur, avec son [code] et son [motif]. */
    data class Refuse(val code: Int, val motif: String) : ResultatMonCompte()

    /** Panne, décrite par [detail]. */
    data class Panne(val detail: String) : ResultatMonCompte()
}

package tg.milawe.geze.depots

/** Ce que rend le serveur quand le compte demande une licence. */
sealed class ResultatDemandeLicence {
    /** Demande posée ; [etat] est l'état rendu par le serveur. */
    data class Posee(val etat: String) : ResultatDemandeLicence()

    /** Refus du serveur, avec son [code] et son [motif]. */
    data class Refuse(val code: Int, val motif: String) : ResultatDemandeLicence()

    /** Panne, décrite par [detail]. */
    data class Panne(val detail: String) : ResultatDemandeLicence()
}

package tg.milawe.geze.depots

/** Ce que rend le serveur quand le poste demande un appairage. */
sealed class ResultatDemande {
    /** Demande posée : le [secret] pour venir aux nouvelles, le [delai] et la [phrase] à montrer. */
    data class Posee(val secret: String, val delai: String, val phrase: String) : ResultatDemande()

    /** Refus du serveur, avec son [code] et son [motif]. */
    data class Refuse(val code: Int, val motif: String) : ResultatDemande()

    /** Panne, décrite par [detail]. */
    data class Panne(val detail: String) : ResultatDemande()
}

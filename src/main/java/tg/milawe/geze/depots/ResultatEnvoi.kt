package tg.milawe.geze.depots

/** Ce que rend le serveur après un envoi : l'accusé, un refus ou une panne. */
sealed class ResultatEnvoi {
    /** Envoi reçu, avec l'[accuse] du serveur. */
    data class Recu(val accuse: AccuseRecu) : ResultatEnvoi()

    /** Refus du serveur, avec son [code] et son [motif]. */
    data class Refuse(val code: Int, val motif: String) : ResultatEnvoi()

    /** Panne, décrite par [detail]. */
    data class Panne(val detail: String) : ResultatEnvoi()
}

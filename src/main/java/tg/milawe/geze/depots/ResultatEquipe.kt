package tg.milawe.geze.depots

/** Ce que rend le serveur sur l'équipe : le JSON tel quel, un refus ou une panne. */
sealed class ResultatEquipe {
    /** Le JSON tel qu'il est reçu. */
    data class Recue(val json: String) : ResultatEquipe()

    /** Refus du serveur, avec son [code] et son [motif]. */
    data class Refuse(val code: Int, val motif: String) : ResultatEquipe()

    /** Panne, décrite par [detail]. */
    data class Panne(val detail: String) : ResultatEquipe()
}

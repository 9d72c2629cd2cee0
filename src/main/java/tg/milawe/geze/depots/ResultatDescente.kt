package tg.milawe.geze.depots

/** Ce que rend le serveur à une descente. */
sealed class ResultatDescente {
    /** Le lot reçu en JSON ([contenu] nul : rien à rendre) et le [curseur] où reprendre. */
    data class Recue(val contenu: String?, val curseur: Long) : ResultatDescente()

    /** Refus du serveur, avec son [code] et son [motif]. */
    data class Refuse(val code: Int, val motif: String) : ResultatDescente()

    /** Panne, décrite par [detail]. */
    data class Panne(val detail: String) : ResultatDescente()
}

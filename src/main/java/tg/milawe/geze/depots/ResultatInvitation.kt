package tg.milawe.geze.depots

/** Ce que rend le serveur quand le proprio ouvre ses codes invitation. Même distinction refus/panne que [ResultatLien]. */
sealed class ResultatInvitation {

    /** Invitation ouverte : le [secret] et le [defi], la [vieMs] jusqu'à l'expiration.
     *  [boutiqueId] est l'espace rejoint. */
    data class Ouverte(val defi: String, val secret: String, val vieMs: Long, val boutiqueId: String) : ResultatInvitation()

    /** Refus du serveur, avec son [code] et son [motif]. */
    data class Refuse(val code: Int, val motif: String) : ResultatInvitation()

    /** Panne, décrite par [detail]. */
    data class Panne(val detail: String) : ResultatInvitation()
}

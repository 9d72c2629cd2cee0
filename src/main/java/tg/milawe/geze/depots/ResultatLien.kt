package tg.milawe.geze.depots

/** Ce que rend le serveur quand la caissière valide son QR. Le refus est rendu séparé de la panne. */
sealed class ResultatLien {

    /** Lien scellé : on rend l'identifiant de l'espace rejoint. */
    data class Ouvert(val boutiqueId: String) : ResultatLien()

    /** Refus du serveur, avec son [code] et son [motif]. */
    data class Refuse(val code: Int, val motif: String) : ResultatLien()

    /** Panne, décrite par [detail]. */
    data class Panne(val detail: String) : ResultatLien()
}

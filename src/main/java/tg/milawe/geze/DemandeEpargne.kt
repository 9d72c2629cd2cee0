package tg.milawe.geze

/** Une demande d'épargne : le quoi, et l'objectif visé s'il y en a un. */
data class DemandeEpargne(
    val quoi: QuoiEpargne,
    val objectifId: String?,
)

package tg.milawe.geze.domain

/** Solde d'une trésorerie sur une plage. */
data class LigneCompte(
    val id: String,
    val nom: String,
    val soldeInitial: Long,
    /** Solde à la fin de la plage. */
    val solde: Long,
    val entrees: Long,
    val sorties: Long,
    val nbOperations: Int,
    /** Dernière entrée reçue dans ce compte sur la plage. Sinon null. */
    val derniereMillis: Long?,
)

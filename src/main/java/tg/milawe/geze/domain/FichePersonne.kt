package tg.milawe.geze.domain

/** Chiffres partagés des cartes de fiche d'une personne. */
data class FichePersonne(
    val personne: Personne,
    val nbOperations: Int,
    val derniereMillis: Long?,
    /** Total entré. */
    val entre: Long = 0,
    /** Total sorti. */
    val sorti: Long = 0,
    /** Date de la première opération. */
    val premiereMillis: Long? = null,
    /** Solde dû. */
    val du: Long = 0
)

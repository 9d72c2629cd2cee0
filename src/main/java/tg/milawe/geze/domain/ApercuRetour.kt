package tg.milawe.geze.domain

/** Aperçu d'un retour avant validation. */
data class ApercuRetour(
    val montant: Long,
    /** Part allant en baisse du crédit client. */
    val creditBaisse: Long,
    /** Part remise en argent. */
    val argent: Long,
    val moyen: MoyenPaiement?,
    /** Total après le retour. */
    val totalApres: Long,
)

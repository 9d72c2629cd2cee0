package tg.milawe.geze.domain

/** Les chiffres du Relevé. */
data class ChiffresDuReleve(
    val vendu: Long,
    val nbVentes: Int,
    val encaisse: Long,
    val du: Long,
    val nbACredit: Int,
    val remises: Long,
    val nbRemises: Int,
    val nbRemisesDuPatron: Int,
    /** Les montants payés hors billets, par moyen de paiement. */
    val horsBillets: Map<MoyenPaiement, Long> = emptyMap(),
)

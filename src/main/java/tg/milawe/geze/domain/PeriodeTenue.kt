package tg.milawe.geze.domain

/**
 * Une période de tenue : montant prévu versus montant versé.
 */
data class PeriodeTenue(
    /** Montant prévu sur cette période. */
    val prevu: Long,
    /** Montant versé sur cette période. */
    val verse: Long,
)

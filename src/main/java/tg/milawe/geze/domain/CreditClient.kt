package tg.milawe.geze.domain

/**
 * Vue à plat d'un crédit client et de son montant restant — représentation neutre côté domaine.
 */
data class CreditClient(
    val detteId: String,
    val motif: String?,
    val echeanceMillis: Long?,
    /** Part du crédit encore due. */
    val reste: Long,
)

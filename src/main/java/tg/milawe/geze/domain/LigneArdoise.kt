package tg.milawe.geze.domain

/** Une dette visible dans l'ardoise. */
data class LigneArdoise(
    val detteId: String,
    val motif: String?,
    val dateMillis: Long,
    val echeanceMillis: Long?,
    val reste: Long,
    val enRetard: Boolean,
)

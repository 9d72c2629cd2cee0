package tg.milawe.geze.domain

/** Place d'un vendeur dans le partage de la période : ses chiffres et ses parts relatives, de quoi
 *  tracer des barres qui se comparent. */
data class PartDuVendeur(
    val nom: String,
    val total: Long,
    val nbVentes: Int,
    val encaisse: Long,
    val credit: Long,
    val remises: Long,
    val nbRemises: Int,
    val partDuMeilleur: Int,
    val partDesVentes: Int,
    val partDesRemises: Int,
)

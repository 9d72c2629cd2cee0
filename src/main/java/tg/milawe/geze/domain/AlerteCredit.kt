package tg.milawe.geze.domain

/** Alerte crédit : une dette en retard ou à échéance à venir. */
data class AlerteCredit(
    val cle: String,
    val nom: String,
    val doit: Long,
    val enRetard: Boolean,
    val joursDeRetard: Int,
    val echeanceMillis: Long?,
)

package tg.milawe.geze.domain

/** Chiffres des ventes : total, nombre de ventes, nombre de crédits et % d'écart (facultatif). */
data class ChiffresVentes(
    val total: Long = 0,
    val nbVentes: Int = 0,
    val nbCredits: Int = 0,
    val ecartPourcent: Int? = null,
)

package tg.milawe.geze.ui

/**
 * Une carte du rapport : un titre, une ligne de dessous, l'entrée, la sortie et
 * le net, avec l'icône et la date quand elles sont posées.
 */
data class CarteRapport(
    val titre: String,
    val sous: String,
    val entre: Long,
    val sorti: Long,
    val net: Long,
    val icone: String? = null,
    val date: String = "",
    val coutEstime: Long? = null,
    val resteAPercevoir: Long? = null,
)

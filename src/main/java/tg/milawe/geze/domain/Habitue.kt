package tg.milawe.geze.domain

/** Un habitué : nombre de visites, dernière venue et dernière plaque. */
data class Habitue(
    val visites: Int,
    val derniereVenue: Long,
    val dernierePlaque: String,
)

package tg.milawe.geze.domain

/** Une carte de la page de fin du cloud : [section] dit où elle vit dans la
 *  page ; [points] en liste le contenu. */
data class CarteFinCloud(
    val titre: String,
    val sousTitre: String,
    val section: String,
    val points: List<String>,
)

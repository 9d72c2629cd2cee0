package tg.milawe.geze.domain

/**
 * Détail d'un compte de bureau : titre, sous-titre, points listés et un texte `aVie` facultatif.
 */
data class DetailCloud(
    val titre: String,
    val sous: String,
    val points: List<String>,
    val aVie: String?,
)

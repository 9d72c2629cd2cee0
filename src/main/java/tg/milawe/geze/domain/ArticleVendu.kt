package tg.milawe.geze.domain

/** Ventes par article : quantités + nombre de tickets. */
data class ArticleVendu(
    val designation: String,
    val quantite: Int,
    val nbTickets: Int,
    val chiffre: Long,
    /** Marge ; null si elle n'est pas connue. */
    val marge: Long? = null,
)

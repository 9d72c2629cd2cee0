package tg.milawe.geze.domain

/** Calcul pur des alertes de stock, testable sans Android. */
object Alertes {

    /** Seuil par défaut quand un article n'a pas le sien. */
    const val SEUIL_DEFAUT = 8

    /** Articles à surveiller (actifs uniquement) : épuisés ou au plus à
     * leur seuil, triés par stock croissant puis par nom. */
    fun stock(
        articles: List<Article>,
        seuilGeneral: Int = SEUIL_DEFAUT,
    ): List<AlerteStock> = articles
        .filter { it.supprimeLe == null }
        .mapNotNull { a ->
            val seuil = a.seuilAlerte ?: seuilGeneral
            // Stock at or below zero is checked first, so it is always EPUISE, even with a zero or
            // negative seuil. Equality counts as low: with seuil 8, stock 8 is BAS and 9 is no
            // alert.
            val niveau = when {
                a.stock <= 0 -> NiveauAlerte.EPUISE
                a.stock <= seuil -> NiveauAlerte.BAS
                else -> null
            } ?: return@mapNotNull null
            AlerteStock(a.id, a.nom, a.stock, seuil, niveau)
        }
        .sortedWith(compareBy({ it.stock }, { it.nom.lowercase() }))
}

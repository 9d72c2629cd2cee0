package tg.milawe.geze.domain

/** Découpage de [nbLignes] lignes en **pages** : la 1re en contient au plus capacitePremiere, les
 * suivantes au plus capaciteSuivantes. Toujours au moins une page (vide si rien à découper ou si une
 * capacité n'est pas positive).
 */
object Pagination {
    fun decouper(nbLignes: Int, capacitePremiere: Int, capaciteSuivantes: Int): List<IntRange> {
        if (capacitePremiere <= 0 || capaciteSuivantes <= 0) return listOf(IntRange.EMPTY)
        if (nbLignes <= 0) return listOf(IntRange.EMPTY)

        val pages = ArrayList<IntRange>()
        var debut = 0
        var capacite = capacitePremiere
        while (debut < nbLignes) {
            // Example: 25 lines with capacities 10 and 8 give pages 0..9, 10..17 and 18..24.
            val fin = minOf(debut + capacite, nbLignes)
            pages += debut until fin
            debut = fin
            // Only the first page uses capacitePremiere.
            capacite = capaciteSuivantes
        }

        return pages
    }
}

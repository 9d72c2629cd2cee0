package tg.milawe.geze.domain

/**
 * Le tableau d'un rapport.
 */
data class TableauRapport(
    val type: TypeRapport,
    val titre: String,
    val devise: String,
    val colonnes: List<ColonneRapport>,
    val rangees: List<List<CelluleRapport>>,
    val totaux: List<Long?>,
    val note: String? = null,
    /**
     * Un genre par ligne. Une ligne sans genre est de genre normal.
     */
    val genres: List<GenreRangee> = emptyList(),
    /**
     * Le reste à percevoir, absent quand le rapport n'en a pas.
     */
    val resteAPercevoir: Long? = null,
) {
    /**
     * Counts rows, not genres. The genres list may be shorter, and genreDe treats missing entries
     * as normal. An empty list makes aDesSections false.
     */
    val nbLignes get() = rangees.size

    /**
     * Vrai quand au moins une ligne n'est pas de genre normal.
     */
    val aDesSections get() = genres.any { it != GenreRangee.NORMALE }

    /**
     * Le genre de la ligne i, sans jamais lever.
     */
    fun genreDe(i: Int): GenreRangee =
        if (i in genres.indices) genres[i] else GenreRangee.NORMALE
}

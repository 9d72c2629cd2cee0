package tg.milawe.geze.domain

/**
 * Détail d'une entrée du journal : le titre, ses rangements dans l'ordre et les gestes posés.
 */
data class DetailJournal(
    val titre: String,
    val rangs: List<RangDetail>,
    val gestes: List<GesteJournal>,
)

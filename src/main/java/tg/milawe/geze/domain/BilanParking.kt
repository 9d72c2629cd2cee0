package tg.milawe.geze.domain

/**
 * Le bilan d'un parking sur une période.
 */
data class BilanParking(
    val dedans: List<Passage>,
    val parEngin: Map<String, Int>,
    val plage: PlageDates,
    val entrees: Int,
    val sorties: Int,
    val encaisse: Long,
    val encaisseParEngin: Map<String, Long>,
    val sortiesParEngin: Map<String, Int>,
    /** Passages de longue durée, chacun avec sa durée. */
    val longueDuree: List<Pair<Passage, Long>>,
    val dernieresSorties: List<Passage>,
)

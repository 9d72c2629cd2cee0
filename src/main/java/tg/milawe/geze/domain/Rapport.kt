package tg.milawe.geze.domain

/**
 * Un rapport tabulaire : titre, période, lignes et totaux. [net] vaut [totalEntrees] moins [totalSorties].
 */
data class Rapport(
    val titre: String,
    val periode: String,
    val emetteur: EnTeteEmetteur? = null,
    /** Date d'édition du rapport. */
    val editeLe: String,
    /** Signataire éventuel ; null par défaut. */
    val signataire: String? = null,
    val lignes: List<LigneRapport>,
    val totalEntrees: Long,
    val totalSorties: Long,
) {
    /**
     * Recomputed on each read, so copy() with new totals stays consistent; 500 in, 200 out gives
     * 300.
     */
    val net: Long get() = totalEntrees - totalSorties
}

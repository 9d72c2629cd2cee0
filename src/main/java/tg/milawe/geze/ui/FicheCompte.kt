package tg.milawe.geze.ui

/**
 * Toute la fiche d'un compte : solde, mouvements et, pour un projet, son avancement.
 *
 * [coutEstime]/[recuDuClient]/[avancement] ne servent qu'aux projets. [estProjet] dit s'il y en a un.
 */
data class FicheCompte(
    val id: String,
    val nom: String,
    val solde: Long,
    val soldeInitial: Long,
    val nbOperations: Int,
    /** L'instant de la dernière opération, s'il y en a une. */
    val derniereMillis: Long?,
    /** Cumul des entrées. */
    val entrees: Long,
    /** Cumul des sorties. */
    val sorties: Long,
    /** Ce qu'il reste à encaisser. */
    val resteAPercevoir: Long,
    val coutEstime: Long? = null,
    val recuDuClient: Long = 0,
    /** 0f..1f — ce que le client a déjà versé sur ce qu'il doit. */
    val avancement: Float = 0f,
    /** Les opérations les plus récentes. */
    val dernieres: List<ApercuOperation> = emptyList(),
) {
    /** Un projet : un coût estimé strictement positif. */
    val estProjet: Boolean get() = (coutEstime ?: 0L) > 0L
}

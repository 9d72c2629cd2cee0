package tg.milawe.geze.domain

/**
 * Fiche client : situation courante par personne. [doit] = ce qu'il doit (> 0) ; à jour dès
 * que [doit] ≤ 0.
 */
data class FicheClient(
    val personneId: String,
    val nom: String,
    val telephone: String?,
    val doit: Long,
    val nbCredits: Int,
    val nbAchats: Int,
    val totalAchete: Long
) { val aJour: Boolean get() = doit <= 0L }

package tg.milawe.geze.domain

/**
 * L'empreinte d'un compte : ses opérations, ses dettes et ses transferts orphelins.
 */
data class DemolitionCompte(
    val operations: List<Operation>,
    val dettes: List<Dette>,
    val transfertsOrphelins: List<Operation>,
) {
    /**
     * True only when all three lists are empty at once.
     */
    val estVide: Boolean
        get() = operations.isEmpty() && dettes.isEmpty() && transfertsOrphelins.isEmpty()
}

package tg.milawe.geze.domain

object SuppressionCompte {

    /**
     * Ce que la suppression d'un compte emporte : ses opérations et celles des
     * dettes qu'il a créées, ces dettes, et les autres jambes de ses transferts.
     */
    fun demolir(
        compteId: String,
        operations: List<Operation>,
        dettes: List<Dette>,
    ): DemolitionCompte {
        val liees = operations.filter { it.compteId == compteId }
        // Only debts this account created are removed, not debts it merely paid into or drew from.
        val idsDettes = liees
            .filter { it.roleDette == RoleDette.CREATION }
            .mapNotNull { it.detteId }
            .toSet()
        val idsTransferts = liees.mapNotNull { it.transfertId }.toSet()
        return DemolitionCompte(
            operations.filter {
                // Other accounts' operations on those debts go too, so no operation points to a
                // removed debt.
                it.compteId == compteId || it.detteId in idsDettes
            },
            dettes.filter { it.id in idsDettes },
            operations.filter {
                // Only the far legs: this account's own legs are already in the first list.
                it.compteId != compteId && it.transfertId in idsTransferts
            },
        )
    }

    /**
     * Réécrit la jambe restante d'un transfert dont le compte d'en face est
     * supprimé.
     */
    fun recrireOrphelin(operation: Operation, quand: Long): Operation = operation.copy(
        designation = if (operation.type == TypeOperation.SORTIE) {
            "Vers un compte supprimé"
        } else {
            "Depuis un compte supprimé"
        },
        transfertId = null,
        modifieLe = quand,
    )
}

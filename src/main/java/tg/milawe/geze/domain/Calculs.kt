package tg.milawe.geze.domain

/**
 * Les calculs d'argent, purs : pas de base, pas d'Android, rien d'autre que des listes
 * en entrée. Un solde quelconque se recalcule donc à tout instant à partir de
 * l'historique.
 *
 * Transfert : des opérations liées par un même `transfertId`. Compter le transfert
 * comme une dépense ET une entrée fausserait les totaux ; les totaux d'entrées et de
 * sorties les ignorent donc.
 */
object Calculs {

    /** Solde d'un compte à partir de son solde initial et de ses opérations. */
    fun solde(soldeInitial: Long, operations: List<Operation>): Long =
        soldeInitial + operations.sumOf { if (it.type == TypeOperation.ENTREE) it.montant else -it.montant }

    /** Vrai pour une opération qui fait partie d'un transfert. */
    fun estTransfert(operation: Operation): Boolean = operation.transfertId != null

    /** Les seules opérations qui touchent un compte donné. */
    fun operationsDuCompte(compteId: String, operations: List<Operation>): List<Operation> =
        operations.filter { it.compteId == compteId }

    /** Les opérations qu'il faut supprimer ensemble pour enlever celle-ci proprement. */
    fun aSupprimerAvec(operation: Operation, operations: List<Operation>): List<Operation> {
        // An operation outside any transfer is deleted alone.
        val tid = operation.transfertId ?: return listOf(operation)
        // Every leg of the transfer goes, including the given operation if it is in the list.
        return operations.filter { it.transfertId == tid }
    }

    /** Solde d'un compte : son solde initial, augmenté des entrées, diminué des sorties. */
    fun soldeCompte(compte: Compte, operations: List<Operation>): Long {
        // Transfers are kept here: they really move money between accounts, unlike in the in/out
        // totals.
        val mesOperations = operationsDuCompte(compte.id, operations)
        return solde(compte.soldeInitial, mesOperations)
    }

    /** Total des entrées. Les transferts entre mes comptes ne comptent pas. */
    fun totalEntrees(operations: List<Operation>): Long =
        operations.filter { it.type == TypeOperation.ENTREE && !estTransfert(it) }.sumOf { it.montant }

    /** Total des sorties. Les transferts entre mes comptes ne comptent pas. */
    fun totalSorties(operations: List<Operation>): Long =
        operations.filter { it.type == TypeOperation.SORTIE && !estTransfert(it) }.sumOf { it.montant }

    /** Total remboursé sur une dette : la somme de ses opérations de remboursement. */
    fun rembourse(dette: Dette, operations: List<Operation>): Long =
        operations
            .filter { it.detteId == dette.id && it.roleDette == RoleDette.REMBOURSEMENT }
            .sumOf { it.montant }

    /** Ce qui reste à rembourser sur une dette, jamais négatif. */
    fun restant(dette: Dette, operations: List<Operation>): Long =
        (dette.montantInitial - rembourse(dette, operations)).coerceAtLeast(0L)

    /** Ce qui a été remboursé au-delà du montant initial, jamais négatif. */
    fun tropPercu(dette: Dette, operations: List<Operation>): Long =
        (rembourse(dette, operations) - dette.montantInitial).coerceAtLeast(0L)

    /**
     * Settled also covers overpaid debts, because restant never goes below zero.
     */
    fun estSoldee(dette: Dette, operations: List<Operation>): Boolean =
        restant(dette, operations) == 0L

    /** Vrai si l'échéance est passée et que la dette n'est pas soldée. */
    fun estEnRetard(dette: Dette, operations: List<Operation>, maintenant: Long): Boolean {
        // A debt with no due date is never late.
        val echeance = dette.echeanceMillis ?: return false
        // Strictly after the due date: at exactly echeanceMillis, the debt is not late yet.
        return maintenant > echeance && !estSoldee(dette, operations)
    }

    /**
     * Total remboursé indexé une fois pour toutes sur l'ensemble des opérations. Le
     * recalculer dette par dette parcourrait toute la liste des opérations pour
     * chacune des dettes.
     */
    fun remboursementsParDette(operations: List<Operation>): Map<String, Long> {
        val resultat = HashMap<String, Long>()
        for (o in operations) {
            if (o.roleDette == RoleDette.REMBOURSEMENT) {
                // Repayments with no detteId are left out of the totals.
                val id = o.detteId ?: continue
                resultat[id] = (resultat[id] ?: 0L) + o.montant
            }
        }
        return resultat
    }

    /** Variantes à partir de la map précalculée (cf. [remboursementsParDette]). */
    fun rembourse(dette: Dette, rembourses: Map<String, Long>): Long =
        rembourses[dette.id] ?: 0L

    /**
     * A debt missing from the map counts as nothing repaid, so its full montantInitial remains.
     */
    fun restant(dette: Dette, rembourses: Map<String, Long>): Long =
        (dette.montantInitial - rembourse(dette, rembourses)).coerceAtLeast(0L)

    fun tropPercu(dette: Dette, rembourses: Map<String, Long>): Long =
        (rembourse(dette, rembourses) - dette.montantInitial).coerceAtLeast(0L)

    fun estSoldee(dette: Dette, rembourses: Map<String, Long>): Boolean =
        restant(dette, rembourses) == 0L

    fun estEnRetard(dette: Dette, rembourses: Map<String, Long>, maintenant: Long): Boolean {
        val echeance = dette.echeanceMillis ?: return false
        return maintenant > echeance && !estSoldee(dette, rembourses)
    }

    /**
     * Pour chaque dette, le compte portant sa première opération de création.
     */
    fun comptesDeCreation(operations: List<Operation>): Map<String, String> {
        val resultat = HashMap<String, String>()
        for (o in operations) {
            if (o.roleDette == RoleDette.CREATION) {
                val id = o.detteId ?: continue
                // The first creation operation in list order wins; later ones are ignored.
                if (!resultat.containsKey(id)) {
                    resultat[id] = o.compteId
                }
            }
        }
        return resultat
    }

    /**
     * Argent encore dû par compte : l'encours des dettes « on me doit », non
     * supprimées, que l'on a rattachées à un compte.
     */
    fun resteAPercevoirParCompte(
        dettes: List<Dette>,
        rembourses: Map<String, Long>,
    ): Map<String, Long> {
        val resultat = HashMap<String, Long>()
        for (d in dettes) {
            if (d.supprimeLe != null || d.sens != SensDette.ON_ME_DOIT) continue
            // A debt with a null or blank account id is not counted.
            val compteId = d.compteConcerneId?.takeIf { it.isNotBlank() } ?: continue
            val reste = restant(d, rembourses)
            // Settled or overpaid debts add no entry, so the map never holds zero values.
            if (reste <= 0L) continue
            // Debts tied to the same account add up.
            resultat[compteId] = (resultat[compteId] ?: 0L) + reste
        }
        return resultat
    }
}

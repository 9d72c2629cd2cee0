/*
 * Builds a summary of every account from the operations that are not deleted: deleted ones are
 * dropped once, the rest are grouped by account id, and each account yields a line whose figures
 * the grand totals then add up. An account with no operations still gets a line, with zero counts.
 */
package tg.milawe.geze.domain

/**
 * Le bilan multi-comptes : le solde, le mouvement et l’activité de chaque
 * compte d’un coup d’œil, calculés depuis les opérations non supprimées.
 */
object VueComptes {

    fun bilan(comptes: List<Compte>, operations: List<Operation>): BilanComptes {
        val vivantes = operations.filter { it.supprimeLe == null }
        val parCompte = vivantes.groupBy { it.compteId }
        val lignes = comptes.map { compte ->
            val mouvements = parCompte[compte.id].orEmpty()
            // The balance is given every live operation, not just this account's group;
            // derniereMillis stays null when the account has none.
            LigneCompte(
                id = compte.id,
                nom = compte.nom,
                soldeInitial = compte.soldeInitial,
                solde = Calculs.soldeCompte(compte, vivantes),
                entrees = Calculs.totalEntrees(mouvements),
                sorties = Calculs.totalSorties(mouvements),
                nbOperations = mouvements.size,
                derniereMillis = mouvements.maxOfOrNull { it.dateMillis },
            )
        }
        return BilanComptes(
            lignes = lignes,
            total = lignes.sumOf { it.solde },
            entrees = lignes.sumOf { it.entrees },
            sorties = lignes.sumOf { it.sorties },
            nbOperations = lignes.sumOf { it.nbOperations },
        )
    }
}

/*
 * Builds the Boutique activity's summary from a raw ledger. Visible operations and debts decide
 * which people count as clients. Debts owed to the user that still have money remaining give the
 * credit count and the receivable total. Articles and sales are counted over the whole ledger,
 * skipping only deleted entries.
 */
package tg.milawe.geze.depots

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Separation
import tg.milawe.geze.domain.SensDette

// Les totaux de l'activité Boutique, calculés avec les mêmes filtres que
// Separation.
object BilanBoutique {

    /**
     * Shown totals; aRecevoir is the sum of the remaining amounts that are above zero.
     */
    data class Bilan(
        val articles: Int,
        val clients: Int,
        val ventes: Int,
        val creditsEnCours: Int,
        val aRecevoir: Long,
    ) {
        /**
         * Ignores aRecevoir, which is zero whenever creditsEnCours is zero, since both come from
         * the same filtered list.
         */
        val vide get() = articles == 0 && clients == 0 && ventes == 0 && creditsEnCours == 0
    }

    fun de(carnet: CarnetBrut): Bilan {
        // Deleted operations are still filtered out on the supprimeLe checks that follow.
        val ops = Separation.visibles(carnet.operations, carnet.comptes, Activite.BOUTIQUE)
        val dettes = Separation.dettesVues(carnet.dettes, carnet.comptes, Activite.BOUTIQUE, carnet.ventes)
        // Seules comptent les personnes portées par une opération ou une
        // dette visible et non supprimée.
        val personnes = Separation.personnesVues(carnet.personnes, ops, dettes, carnet.operations, carnet.dettes)
            .filter { p -> ops.any { it.supprimeLe == null && it.personneId == p.id } || dettes.any { it.supprimeLe == null && it.personneId == p.id } }

        // Only debts that are not deleted and are owed to the user count as receivables.
        val creances = dettes.filter { it.supprimeLe == null && it.sens == SensDette.ON_ME_DOIT }
        // Pairs each receivable with its remaining amount from all operations, keeping only
        // positive ones; one at 0 is dropped, one at 1500 adds 1500.
        val derheReste = creances.map { d -> d to Calculs.restant(d, carnet.operations) }.filter { it.second > 0 }

        return Bilan(
            articles = carnet.articles.count { it.supprimeLe == null },
            clients = personnes.size,
            ventes = carnet.ventes.count { it.supprimeLe == null },
            creditsEnCours = derheReste.size,
            aRecevoir = derheReste.sumOf { it.second }
        )
    }
}

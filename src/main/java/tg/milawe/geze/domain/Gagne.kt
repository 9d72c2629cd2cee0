package tg.milawe.geze.domain

/**
 * Le « gagné » d'une période.
 *
 *     gagné = marges connues − remises sur ces articles − dépenses
 *
 * Ne sont pas des dépenses : les transferts, les réapprovisionnements, les paiements
 * fournisseur et les sorties de retour.
 */
object Gagne {

    /** Une opération qui n'a pas été supprimée. */
    private fun vivante(o: Operation) = o.supprimeLe == null

    /**
     * Deleted operations never count. A SORTIE is a spending only if it is not a transfer, a
     * restock, a supplier payment or a return exit.
     */
    fun estDepense(o: Operation): Boolean =
        vivante(o) && o.type == TypeOperation.SORTIE && !Calculs.estTransfert(o) &&
            !estReappro(o) && !estPaiementFournisseur(o) && !Retours.estSortieDeRetour(o)

    /** Un réapprovisionnement : pas une dépense. */
    fun estReappro(o: Operation): Boolean =
        o.type == TypeOperation.SORTIE && o.designation == "Réapprovisionnement"

    /** Une sortie qui rembourse une dette fournisseur. */
    fun estPaiementFournisseur(o: Operation): Boolean =
        o.type == TypeOperation.SORTIE && o.roleDette == tg.milawe.geze.domain.RoleDette.REMBOURSEMENT

    /** Une tranche : les ventes qu'on a, les opérations de la même plage. */
    data class Tranche(val ventes: List<Vente>, val operations: List<Operation>)

    /** Le gagné cumulé, tranche par tranche. */
    fun cumul(
        tranches: List<Tranche>,
        lignesParVente: Map<String, List<LigneVente>>,
        articles: List<Article>,
    ): List<Long> {
        /**
         * The running total carries from one slice to the next. For example, slice gagnés of 100,
         * -40 and 60 give 100, 60, 120.
         */
        var total = 0L
        return tranches.map { t ->
            total += sur(t.ventes, lignesParVente, articles, t.operations).gagne
            total
        }
    }

    fun sur(
        ventes: List<Vente>,
        lignesParVente: Map<String, List<LigneVente>>,
        articles: List<Article>,
        operations: List<Operation>,
    ): BilanGagne {
        // Deleted sales are dropped first, so the sale count and the totals cover live sales only.
        val actives = ventes.filter { it.supprimeLe == null }
        // Les articles sans marge connue sont comptés à part.
        val vendus = VentesParArticle.sur(actives, lignesParVente, articles)
        // connus holds only articles whose marge is non-null, and the `!!` below relies on that.
        val connus = vendus.articles.filter { it.marge != null }
        val nonConnus = vendus.articles.filter { it.marge == null }

        // Only discounts on known-margin articles come off the margin. The rest reduce
        // chiffreNonConnu. For example, margins of 500 and 300 with 100 in such discounts give
        // 700.
        val margeConnue = connus.sumOf { it.marge!! } - vendus.remisesSurConnus
        val chiffreConnu = connus.sumOf { it.chiffre - it.marge!! }
        val chiffreNonConnu = nonConnus.sumOf { it.chiffre } - (vendus.remises - vendus.remisesSurConnus)

        val depenses = operations.filter { estDepense(it) }
        val totalDepenses = depenses.sumOf { it.montant }

        // gagne uses margeConnue alone. Unknown-margin sales never add to it, and restocks and
        // supplier repayments are reported without being subtracted.
        return BilanGagne(
            vendu = vendus.total,
            nbVentes = actives.size,
            remises = vendus.remises,
            articles = vendus.articles,
            horsCalcul = chiffreNonConnu,
            cout = chiffreConnu,
            marge = margeConnue,
            depenses = totalDepenses,
            sortiesComptees = depenses,
            reappro = operations.filter { vivante(it) && estReappro(it) }.sumOf { it.montant },
            fournisseurs = operations.filter { vivante(it) && estPaiementFournisseur(it) }.sumOf { it.montant },
            gagne = margeConnue - totalDepenses,
        )
    }
}

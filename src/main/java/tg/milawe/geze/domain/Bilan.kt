package tg.milawe.geze.domain

/** Agrégation des opérations. */
object Bilan {
    /**
     * Répartition des sorties par catégorie : les `max` plus grosses, le reste agrégé
     * en « Autres », avec leur part du total des sorties.
     */
    fun repartitionCategories(
        operations: List<Operation>,
        categories: List<Categorie>,
        max: Int = 5,
    ): List<RepartitionCat> {
        val parId = categories.associate { it.id to (it.nom to it.icone) }
        // Transfers are left out, so moving money between accounts is not counted as spending.
        val sorties = operations.filter { it.type == TypeOperation.SORTIE && !Calculs.estTransfert(it) }
        val totaux = sorties.groupBy { it.categorieId }
            .map { (catId, ops) -> catId to ops.sumOf { op -> op.montant } }
            .sortedByDescending { it.second }
        // A floor of 1 avoids dividing by zero when there are no outflows; every share is then 0.
        val totalSorties = totaux.sumOf { it.second }.coerceAtLeast(1)
        val haut = totaux.take(max).map { (catId, montant) ->
            val (nom, icone) = parId[catId] ?: ("Sans catégorie" to "")
            RepartitionCat(nom, icone, montant, montant.toFloat() / totalSorties)
        }
        // With totals 600, 300, 100 and max 2: shares 0.6, 0.3, then Autres 100 at 0.1.
        val reste = totaux.drop(max).sumOf { it.second }
        return if (reste > 0) {
            haut + RepartitionCat("Autres", "", reste, reste.toFloat() / totalSorties)
        } else {
            haut
        }
    }
}

package tg.milawe.geze.domain

/**
 * Le chiffre d'affaires agrégé sur une suite de tranches de temps, avec
 * les remises, les crédits consentis et les ventes par vendeur.
 *
 * Logique pure (agrégation sur les entités) : testable sans émulateur.
 */
object VentesParJour {

    /**
     * Une tranche par élément de [tranches] (dans le même ordre). Une vente
     * atterrit dans la tranche qui contient sa date de création.
     */
    fun sur(
        tranches: List<LongRange>,
        ventes: List<Vente>,
        lignesParVente: Map<String, List<LigneVente>>,
        dettes: List<Dette>,
        operations: List<Operation>,
    ): List<TrancheVendue> {
        val actives = ventes.filter { it.supprimeLe == null }
        // Deleted operations are left out of the lookup used to find each sale's seller.
        val operationsParId = operations.filter { it.supprimeLe == null }.associateBy { it.id }
        // Une dette ON_ME_DOIT par libellé de ticket : la première rencontrée.
        val parTicket = dettes
            .filter { it.motif != null && it.supprimeLe == null && it.sens == SensDette.ON_ME_DOIT }
            .distinctBy { it.motif }
            .associateBy { it.motif!! }
        // One entry per range, even when no sale falls in it (tickets 0).
        return tranches.map { range ->
            val t = actives.filter { it.creeLe in range }
            // Debts match by ticket label, not by date, so a credit counts in the tranche where
            // its sale was made. A sale with no matching debt adds nothing.
            val dettesDuJour = t.mapNotNull { v ->
                parTicket[Ventes.libelle(v.numero, v.prefixe)]
            }
            TrancheVendue(
                debut = range.first,
                fin = range.last + 1, // exclusif
                total = Chiffres.total(t, lignesParVente),
                nbTickets = t.size,
                remises = t.sumOf { it.remise },
                nbRemises = t.count { it.remise > 0 },
                credits = dettesDuJour.sumOf { it.montantInitial },
                nbCredits = dettesDuJour.size,
                parVendeur = t
                    .groupBy { Ventes.vendeurIdDe(it, operationsParId) ?: Ventes.PAR_LE_PATRON }
                    .mapValues { it.value.size },
            )
        }
    }
}

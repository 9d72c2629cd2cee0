package tg.milawe.geze.domain

/**
 * Les règles des services de caisse : ouverture, correction, clôture et passation.
 */
object Caisse {

    /** Le fond, plus les entrées, moins les sorties du compte sur la fenêtre `[de, a)`. */
    fun attendu(
        fond: Long,
        operations: List<Operation>,
        compteId: String,
        de: Long,
        a: Long,
    ): Long {
        val mouvements = mouvements(operations, compteId, de, a)
        // Example: float 10000, receipts 25000 and payouts 4000 give 31000.
        return fond + mouvements.entrees - mouvements.sorties
    }

    fun mouvements(
        operations: List<Operation>,
        compteId: String,
        de: Long,
        a: Long,
    ): MouvementsCaisse {
        // Only ENTREE and SORTIE operations count; deleted operations and other types are ignored.
        val entrees = fenetre(operations, compteId, de, a).filter { it.type == TypeOperation.ENTREE }
        val sorties = fenetre(operations, compteId, de, a).filter { it.type == TypeOperation.SORTIE }
        return MouvementsCaisse(
            entrees = entrees.sumOf { it.montant },
            sorties = sorties.sumOf { it.montant },
            nbEntrees = entrees.size,
            nbSorties = sorties.size,
        )
    }

    /** Trié par date, puis par création : deux mouvements de la même date gardent un ordre stable. */
    fun fenetre(
        operations: List<Operation>,
        compteId: String,
        de: Long,
        a: Long,
    ): List<Operation> =
        operations
            .filter { op ->
                op.supprimeLe == null && op.compteId == compteId && op.dateMillis >= de && op.dateMillis < a
            }
            .sortedWith(compareBy({ it.dateMillis }, { it.creeLe }))

    // --- Ouvrir -----------------------------------------------------------------------------

    fun ouvrir(
        id: String = nouvelId(),
        compteId: String,
        operateurId: String,
        fond: Long,
        quand: Long,
    ): ServiceCaisse {
        // Zero is accepted, so a service can open with an empty drawer.
        require(fond >= 0) { "Un fond d'ouverture ne peut pas être négatif" }
        return ServiceCaisse(
            id = id,
            compteId = compteId,
            operateurId = operateurId,
            fondOuverture = fond,
            ouvertLe = quand,
            creeLe = quand,
            modifieLe = quand,
        )
    }

    /**
     * Le fond se corrige tant que le service est ouvert et qu'aucun mouvement
     * n'a eu lieu depuis son ouverture.
     */
    fun fondCorrigible(service: ServiceCaisse, operations: List<Operation>, quand: Long): Boolean =
        service.supprimeLe == null &&
            service.fermeLe == null &&
            mouvements(operations, service.compteId, service.ouvertLe, quand).let {
                // Counts are used rather than sums, so even a zero-amount movement since opening
                // blocks the correction.
                it.nbEntrees == 0 && it.nbSorties == 0
            }

    fun corrigerFond(service: ServiceCaisse, fond: Long, quand: Long): ServiceCaisse {
        require(fond >= 0) { "Un fond d'ouverture ne peut pas être négatif" }
        return service.copy(fondOuverture = fond, modifieLe = quand)
    }

    /**
     * Cancelling only sets supprimeLe, so fenetre, enCours and releve skip the service from then
     * on.
     */
    fun annulerOuverture(service: ServiceCaisse, quand: Long): ServiceCaisse =
        service.copy(supprimeLe = quand, modifieLe = quand)

    // --- Clôturer et passer -----------------------------------------------------------------

    fun cloturer(
        service: ServiceCaisse,
        montantCompte: Long,
        operations: List<Operation>,
        quand: Long,
    ): ServiceCaisse {
        return fermer(service, montantCompte, operations, FermetureCaisse.CLOTURE, quand)
    }

    /**
     * L'ancien ferme sur le montant compté, le nouveau s'ouvre avec ce montant pour fond.
     */
    fun passer(
        service: ServiceCaisse,
        montantCompte: Long,
        operations: List<Operation>,
        idNouveau: String = nouvelId(),
        entrantId: String,
        quand: Long,
    ): Pair<ServiceCaisse, ServiceCaisse> {
        val sortant = fermer(service, montantCompte, operations, FermetureCaisse.PASSATION, quand)
        // The new service opens at the same instant, with the counted amount as its float. releve
        // finds the handover by matching fermeLe == ouvertLe and montantCompte == fondOuverture,
        // so changing either value breaks that link.
        val entrant = ouvrir(
            id = idNouveau,
            compteId = service.compteId,
            operateurId = entrantId,
            fond = montantCompte,
            quand = quand,
        )
        // First the closed outgoing service, then the newly opened one.
        return sortant to entrant
    }

    /**
     * Le service qui a passé la caisse à celui-ci : même compte, fermé par passation
     * à l'instant de son ouverture, sur un montant compté égal à son fond.
     */
    fun releve(service: ServiceCaisse, services: List<ServiceCaisse>): ServiceCaisse? =
        services.firstOrNull { candidat ->
            candidat.id != service.id &&
                candidat.supprimeLe == null &&
                candidat.compteId == service.compteId &&
                candidat.fermeture == FermetureCaisse.PASSATION &&
                candidat.fermeLe == service.ouvertLe &&
                candidat.montantCompte == service.fondOuverture
        }

    private fun fermer(
        service: ServiceCaisse,
        montantCompte: Long,
        operations: List<Operation>,
        fermeture: FermetureCaisse,
        quand: Long,
    ): ServiceCaisse {
        // A service closes only once; a second close would overwrite the count and the expected
        // amount.
        require(service.fermeLe == null) { "Ce service est déjà fermé" }
        require(montantCompte >= 0) { "On compte des billets : jamais négatif" }
        // The expected amount covers [ouvertLe, quand). An operation dated exactly at quand
        // belongs to the next window, which is where passer opens the incoming service.
        val attendu = attendu(service.fondOuverture, operations, service.compteId, service.ouvertLe, quand)
        return service.copy(
            fermeLe = quand,
            montantCompte = montantCompte,
            attendu = attendu,
            fermeture = fermeture,
            modifieLe = quand,
        )
    }

    data class MouvementsCaisse(
        val entrees: Long,
        val sorties: Long,
        val nbEntrees: Int,
        val nbSorties: Int,
    )

    // --- Ce que l'on en affiche -------------------------------------------------------------

    fun enCours(services: List<ServiceCaisse>): ServiceCaisse? =
        services.firstOrNull { it.supprimeLe == null && it.fermeLe == null }

    /** Les services tenus sur les comptes donnés. */
    fun duTiroir(services: List<ServiceCaisse>, comptesDeLActivite: Set<String>): List<ServiceCaisse> =
        services.filter { it.compteId in comptesDeLActivite }

    /** Le service en cours sur la caisse du poste, s'il y en a une. */
    fun duPoste(services: List<ServiceCaisse>, caisseDuPoste: String?): ServiceCaisse? {
        // With no till for this station, nothing is searched.
        val cible = caisseDuPoste ?: return null
        val duTiroir = duTiroir(services, setOf(cible))
        return enCours(duTiroir)
    }

    /**
     * Le solde négatif que laisserait la sortie, ou `null` si elle ne met pas à découvert.
     */
    fun decouvertApres(solde: Long, sortie: Long): Long? {
        val apres = solde - sortie
        // Example: balance 500 and payout 800 give -300. A zero or negative payout always returns
        // null, even on an already negative balance.
        return apres.takeIf { sortie > 0 && it < 0 }
    }

    fun etatEcart(ecart: Long): EtatEcart = when {
        // Only the sign decides the state: a negative gap is a shortage.
        ecart < 0 -> EtatEcart.MANQUE
        ecart > 0 -> EtatEcart.EXCEDENT
        else -> EtatEcart.AUCUN
    }
}

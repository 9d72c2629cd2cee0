package tg.milawe.geze.domain

/**
 * Pilotage client (langage terrain : « client », jamais « personne ») : vue consolidée et
 * filtrable des **on-me-doit** par client. Pur domaine, aucune dépendance Android.
 *
 * Ce fichier porte la **liste** Clients (filtres/tris) et la fiche détaillée d'un client
 * ([detail]).
 */
object Clients {

    /**
     * Vue consolidée des clients, filtrée et triée. La recherche est robuste (casse/accents),
     * les montants dus ne portent que sur les **on-me-doit**.
     */
    fun liste(
        personnes: List<Personne>,
        dettes: List<Dette>,
        operations: List<Operation>,
        ventes: List<Vente>,
        lignes: List<LigneVente>,
        recherche: String = "",
        filtre: FiltreClient = FiltreClient.TOUS,
        tri: TriClient = TriClient.DOIT
    ): List<FicheClient> {
        // Deleted debts and debts the user owes are dropped here, so `doit` and the open count
        // only ever reflect amounts owed by the client.
        val dettesVivantes = dettes.filter { d -> d.supprimeLe == null && d.sens == SensDette.ON_ME_DOIT }
        val dettesParPersonne = dettesVivantes.groupBy { it.personneId }
        // The search is normalised once, and an empty result keeps every client.
        val rec = Normalisation.normaliser(recherche)
        val rest = Calculs.remboursementsParDette(operations)
        val venteParClient = Ventes.ventesParClient(ventes, operations, dettes)
        val lignesParVente = lignes.filter { it.supprimeLe == null }.groupBy { it.venteId }

        return personnes
            .filter { it.supprimeLe == null }
            .map { p ->
                val restants = dettesParPersonne[p.id].orEmpty()
                    .map { Calculs.restant(it, rest) }
                    .filter { it > 0 }
                // Only strictly positive remainders count: remainders 5000, 0 and -200 give doit =
                // 5000 and nbCredits = 1.
                FicheClient(
                    personneId = p.id,
                    nom = p.nom,
                    telephone = p.telephone?.trim()?.takeIf { it.isNotBlank() },
                    doit = restants.sum(),
                    nbCredits = restants.size,
                    nbAchats = venteParClient[p.id].orEmpty().size,
                    totalAchete = Chiffres.total(venteParClient[p.id].orEmpty(), lignesParVente)
                )
            }
            .filter { filtre.garde(it) }
            .filter { rec.isEmpty() || Normalisation.normaliser(it.nom).contains(rec) }
            .let {
                when (tri) {
                    // Ties on the amount are ordered by normalised name, so case and accents do
                    // not change the order.
                    TriClient.DOIT -> it.sortedWith(compareByDescending<FicheClient> { f -> f.doit }.thenBy { f -> Normalisation.normaliser(f.nom) })
                    TriClient.NOM -> it.sortedBy { f -> Normalisation.normaliser(f.nom) }
                    TriClient.MEILLEUR -> it.sortedWith(compareByDescending<FicheClient> { f -> f.totalAchete }.thenBy { f -> Normalisation.normaliser(f.nom) })
                }
            }
    }

    /** Comptes par filtre (pour les chips), sur la vue consolidée non filtrée. */
    fun compteParFiltre(fiches: List<FicheClient>): Map<FiltreClient, Int> =
        FiltreClient.entries.associateWith { f -> fiches.count { f.garde(it) } }

    /**
     * Clients **en retard** et leur retard total : somme des soldes des dettes *on-me-doit*
     * en retard (cf. `Calculs.estEnRetard`) d'un client donné. Clé = `personneId`.
     */
    fun retards(dettes: List<Dette>, operations: List<Operation>, maintenant: Long): Map<String, Long> {
        val rest = Calculs.remboursementsParDette(operations)
        // Debts with no personneId are dropped before grouping, and clients whose late remainders
        // sum to zero or less are removed.
        return dettes
            .filter { it.supprimeLe == null && it.sens == SensDette.ON_ME_DOIT && Calculs.estEnRetard(it, rest, maintenant) }
            .filter { it.personneId != null }
            .groupBy { it.personneId!! }
            .mapValues { (_, ds) -> ds.sumOf { Calculs.restant(it, rest) } }
            .filterValues { it > 0 }
    }

    /**
     * Clients ayant eu une vente, triés du plus **récent** au plus ancien (par la dernière vente).
     */
    fun derniersServis(
        ventes: List<Vente>,
        operations: List<Operation>,
        dettes: List<Dette>
    ): List<String> =
        Ventes.ventesParClient(ventes, operations, dettes)
            .mapValues { (_, vs) -> vs.maxOf { it.creeLe } }
            .entries.sortedByDescending { it.value }.map { it.key }

    /**
     * Client **existant** dont le nom est déjà pris (comparaison sur `Normalisation.normaliser`),
     * ou null si le nom est libre (ou vide).
     */
    fun existant(personnes: List<Personne>, nom: String): Personne? {
        val n = Normalisation.normaliser(nom)
        // A name that normalises to empty never matches an existing client.
        if (n.isEmpty()) return null
        // Deleted clients are skipped, so their name can be reused; only the first match is
        // returned.
        return personnes.firstOrNull { it.supprimeLe == null && Normalisation.normaliser(it.nom) == n }
    }

    /**
     * Fiche détaillée d'un client vivant : crédits *on-me-doit* encore ouverts (du plus gros au
     * plus petit), ventes et date de la dernière vente. Null si le client est absent ou supprimé.
     */
    fun detail(
        personneId: String,
        personnes: List<Personne>,
        dettes: List<Dette>,
        operations: List<Operation>,
        ventes: List<Vente>,
        lignes: List<LigneVente>
    ): DetailClient? {
        // A deleted client gives null even when its id is present.
        val p = personnes.firstOrNull { it.id == personneId && it.supprimeLe == null } ?: return null
        val rest = Calculs.remboursementsParDette(operations)
        // Credits with nothing left to pay are dropped, and the rest are sorted from largest to
        // smallest remainder.
        val credits = dettes
            .filter { it.supprimeLe == null && it.sens == SensDette.ON_ME_DOIT && it.personneId == personneId }
            .map { CreditClient(it.id, it.motif, it.echeanceMillis, Calculs.restant(it, rest)) }
            .filter { it.reste > 0 }
            .sortedByDescending { it.reste }
        val lignesParVente = lignes.filter { it.supprimeLe == null }.groupBy { it.venteId }
        // A client with no sales gets an empty list, so the count is 0 and the last-sale date is
        // null.
        val ventesClient = Ventes.ventesParClient(ventes, operations, dettes)[personneId].orEmpty()
        return DetailClient(
            p.id,
            p.nom,
            p.telephone?.trim()?.takeIf { it.isNotBlank() },
            credits.sumOf { it.reste },
            credits,
            ventesClient.size,
            Chiffres.total(ventesClient, lignesParVente),
            ventesClient.maxOfOrNull { it.creeLe }
        )
    }
}

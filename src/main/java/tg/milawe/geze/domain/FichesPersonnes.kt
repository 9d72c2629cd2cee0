package tg.milawe.geze.domain

/**
 * Fiches des personnes calculées à partir des opérations.
 */
object FichesPersonnes {

    /**
     * Compose une fiche par personne non supprimée, à partir de toutes ses
     * opérations non supprimées, triée de la plus récente à la plus ancienne
     * puis par nom.
     *
     * @param du le montant dû par personne, 0 pour une personne absente
     */
    fun compter(
        personnes: List<Personne>,
        operations: List<Operation>,
        du: Map<String, Long> = emptyMap(),
    ): List<FichePersonne> {
        // Per-person tallies keyed by personne id. An id with no entry later reads as 0 or null.
        val compte = HashMap<String, Int>()
        val derniere = HashMap<String, Long>()
        val premiere = HashMap<String, Long>()
        val encaisse = HashMap<String, Long>()
        val deboursse = HashMap<String, Long>()
        for (o in operations) {
            // Deleted operations and operations with no person are never counted.
            if (o.supprimeLe != null) continue
            val id = o.personneId ?: continue
            compte[id] = (compte[id] ?: 0) + 1
            if (derniere[id] == null || o.dateMillis > derniere[id]!!) derniere[id] = o.dateMillis
            if (premiere[id] == null || o.dateMillis < premiere[id]!!) premiere[id] = o.dateMillis
            // Les transferts comptent dans l'activité, mais ni en encaissé ni en déboursé.
            if (Calculs.estTransfert(o)) continue
            when (o.type) {
                TypeOperation.ENTREE -> encaisse[id] = (encaisse[id] ?: 0L) + o.montant
                TypeOperation.SORTIE -> deboursse[id] = (deboursse[id] ?: 0L) + o.montant
            }
        }
        // People with no operation sort as Long.MIN_VALUE, so they come after everyone dated. Ties
        // go by lowercase name.
        return personnes
            .filter { it.supprimeLe == null }
            .map { p ->
                FichePersonne(
                    personne = p,
                    nbOperations = compte[p.id] ?: 0,
                    derniereMillis = derniere[p.id],
                    entre = encaisse[p.id] ?: 0,
                    sorti = deboursse[p.id] ?: 0,
                    premiereMillis = premiere[p.id],
                    du = du[p.id] ?: 0,
                )
            }
            .sortedWith(
                compareByDescending<FichePersonne> { it.derniereMillis ?: Long.MIN_VALUE }
                    .thenBy { it.personne.nom.lowercase() },
            )
    }

    /** Classe les fiches selon le tri demandé. */
    fun ranger(fiches: List<FichePersonne>, tri: TriPersonnes): List<FichePersonne> =
        when (tri) {
            // Keeps the order built by compter; the fiches are returned as given.
            TriPersonnes.RECENTS -> fiches
            TriPersonnes.A_Z -> fiches.sortedBy { Normalisation.normaliser(it.personne.nom) }
            // Sorts by absolute value, so a debt of -5000 ranks above 3000. The sort is stable, so
            // ties keep their incoming order.
            TriPersonnes.DETTE -> fiches.sortedByDescending { kotlin.math.abs(it.du) }
            TriPersonnes.NB -> fiches.sortedWith(
                compareByDescending<FichePersonne> { it.nbOperations }
                    .thenBy { Normalisation.normaliser(it.personne.nom) },
            )
        }

    /** La ligne courte de la liste : le nombre d'opérations de la personne. */
    fun sousTitre(fiche: FichePersonne): String {
        val un = if (fiche.nbOperations == 1) "1 opération" else "${fiche.nbOperations} opérations"
        return when (fiche.nbOperations) {
            // Zero operations reads "Rien encore" rather than "0 opérations".
            0 -> "Rien encore"
            else -> un
        }
    }
}

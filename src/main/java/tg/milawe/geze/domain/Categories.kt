package tg.milawe.geze.domain

/**
 * Le domaine des **catégories** : tout ce qui se calcule dessus.
 */
object Categories {

    /** Les catégories du sens voulu d'abord, puis les plus utilisées, puis l'ordre alphabétique. */
    fun pourLaSaisie(
        categories: List<Categorie>,
        operations: List<Operation>,
        type: TypeOperation,
        debutMois: Long,
        finMois: Long,
    ): List<CategorieProposee> {
        // Only live, non-transfer operations count, and the month runs from debutMois inclusive to
        // finMois exclusive.
        val parCategorie = operations.asSequence()
            .filter { it.supprimeLe == null && it.transfertId == null }
            .filter { it.dateMillis in debutMois until finMois }
            .mapNotNull { it.categorieId }
            .groupingBy { it }
            .eachCount()
        val flux = if (type == TypeOperation.ENTREE) PourFlux.ENTREE else PourFlux.SORTIE
        // Archived categories are never proposed, and a TOUS category counts as matching both
        // directions.
        return categories.asSequence()
            .filter { it.supprimeLe == null }
            .map {
                CategorieProposee(
                    categorie = it,
                    foisCeMois = parCategorie[it.id] ?: 0,
                    duSens = it.pour == flux || it.pour == PourFlux.TOUS,
                )
            }
            .sortedWith(
                compareByDescending<CategorieProposee> { it.duSens }
                    .thenByDescending { it.foisCeMois }
                    .thenBy { tg.milawe.geze.domain.Normalisation.normaliser(it.categorie.nom) },
            )
            .toList()
    }

    /** Filtre la liste des catégories sur ce que l'utilisateur est en train de taper. */
    fun filtrer(categories: List<Categorie>, saisie: String): List<Categorie> {
        val recherche = tg.milawe.geze.domain.Normalisation.normaliser(saisie)
        // An empty or blank search returns the same list, unfiltered.
        if (recherche.isEmpty()) return categories
        return categories.filter { tg.milawe.geze.domain.Normalisation.normaliser(it.nom).contains(recherche) }
    }

    /** La première catégorie dont le nom normalisé est égal au nom tapé, ou `null`. */
    fun existante(categories: List<Categorie>, saisie: String): Categorie? {
        val nom = tg.milawe.geze.domain.Normalisation.normaliser(saisie)
        if (nom.isEmpty()) return null
        return categories.firstOrNull { tg.milawe.geze.domain.Normalisation.normaliser(it.nom) == nom }
    }

    /**
     * Rapprochement de deux listes de catégories par nom normalisé : à nom égal, un seul exemplaire
     * survit. Les actives passent avant les archivées, et à égalité [locaux] l'emporte sur [importees].
     *
     * @return le tableau « id à retirer → id gardé ».
     */
    fun rapprocher(locaux: List<Categorie>, importees: List<Categorie>): Map<String, String> {
        val contestantes = (locaux.map { it to 0 } + importees.map { it to 1 })
            .sortedBy { (categorie, origine) -> (if (categorie.supprimeLe != null) 2 else 0) + origine }
        val gardees = HashMap<String, String>() // nom normalisé → id gardé
        val redirect = LinkedHashMap<String, String>() // id retiré → id gardé
        for ((categorie) in contestantes) {
            val nom = tg.milawe.geze.domain.Normalisation.normaliser(categorie.nom)
            // Blank names are never merged with one another.
            if (nom.isEmpty()) continue
            val gagnante = gardees[nom]
            when {
                gagnante == null -> gardees[nom] = categorie.id
                // An id present in both lists is kept and never redirected to itself.
                gagnante != categorie.id -> redirect[categorie.id] = gagnante
            }
        }
        return redirect
    }
}

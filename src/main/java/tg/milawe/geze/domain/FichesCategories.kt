package tg.milawe.geze.domain

/**
 * Fiches catégories : décomptes par catégorie (opérations non supprimées seulement), tri
 * d'usage, nommage sans conflit et sous-titre.
 */
object FichesCategories {

    /**
     * Compte les opérations non supprimées de chaque catégorie non supprimée, puis trie par
     * usage décroissant et par nom normalisé.
     */
    fun compter(categories: List<Categorie>, operations: List<Operation>): List<FicheCategorie> {
        val decomptes = HashMap<String, Int>()
        for (op in operations) {
            // Deleted operations are left out of every count, even when their category still
            // exists.
            if (op.supprimeLe != null) continue
            // Operations without a category count toward none.
            val cid = op.categorieId ?: continue
            decomptes[cid] = (decomptes[cid] ?: 0) + 1
        }
        // Deleted categories are dropped, and an unused category still appears with 0. Equal
        // counts are ordered by normalized name.
        return categories
            .filter { it.supprimeLe == null }
            .map { FicheCategorie(it, decomptes[it.id] ?: 0) }
            .sortedWith(compareByDescending<FicheCategorie> { it.nbOperations }
                .thenBy { Normalisation.normaliser(it.categorie.nom) })
    }

    fun sousTitre(fiche: FicheCategorie): String = when (fiche.nbOperations) {
        0 -> "Jamais employée"
        1 -> "1 opération"
        else -> "${fiche.nbOperations} opérations"
    }

    /** Catégorie existante, autre que `id`, qui porte déjà `nouveauNom` ; null sinon. */
    fun conflit(categories: List<Categorie>, id: String, nouveauNom: String): Categorie? =
        Categories.existante(categories, nouveauNom)?.takeIf { it.id != id }
}

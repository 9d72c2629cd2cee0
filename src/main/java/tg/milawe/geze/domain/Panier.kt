package tg.milawe.geze.domain

/**
 * Opérations PURES sur la liste de lignes du panier (liste de brouillons, indexée).
 */
object Panier {

    /**
     * Ajoute une vente à `lignes` et retourne la liste mise à jour.
     *
     * Matching de clé : exact sur c.articleId == articleId si `articleId != null`, ou normalisé sur
     * normaliser(c.designation) == normaliser(designation).
     *
     * Si aucun match : nouvelle ligne (quantite = 1, prixUnitaire = prixUnitaire), articleId renseigné.
     *
     * Si match : quantite+1 ; le prix unitaire existant est conservé, SAUF si la ligne n'avait pas
     * d'articleId et qu'on en fournit un (alors il est remplacé par `prixUnitaire`).
     * La désignation n'est JAMAIS renommée. On conserve articleId existant, sinon articleId fourni.
     */
    fun ajouter(
        lignes: List<LigneBrouillon>,
        designation: String,
        prixUnitaire: Long,
        articleId: String? = null,
    ): List<LigneBrouillon> {
        val cleNorm = Normalisation.normaliser(designation)
        // The first line matching either rule wins, so an earlier designation match beats a later
        // articleId match.
        val index = lignes.indexOfFirst { c ->
            (articleId != null && c.articleId == articleId) ||
                Normalisation.normaliser(c.designation) == cleNorm
        }

        if (index < 0) {
            // The stored designation is trimmed. The price is kept as given here, unlike
            // changerPrix, which clamps negatives to 0.
            return lignes + LigneBrouillon(
                designation = designation.trim(),
                quantite = 1,
                prixUnitaire = prixUnitaire,
                articleId = articleId,
            )
        }

        val courant = lignes[index]
        // A line entered by name and then matched by articleId takes the new price. A line that
        // already had an articleId keeps its own price.
        val prixRemplace = if (courant.articleId == null && articleId != null) prixUnitaire else courant.prixUnitaire
        val mutable = lignes.toMutableList()
        mutable[index] = courant.copy(
            quantite = courant.quantite + 1,
            prixUnitaire = prixRemplace,
            articleId = courant.articleId ?: articleId,
        )
        return mutable
    }

    /** Incrémente la quantité de la ligne à [index]. Index hors bornes -> liste inchangée. */
    fun incrementer(lignes: List<LigneBrouillon>, index: Int): List<LigneBrouillon> {
        val courant = lignes.getOrNull(index) ?: return lignes
        return changerQuantite(lignes, index, courant.quantite + 1)
    }

    /** Décrémente la quantité (suppression si elle tombe à 0). Index hors bornes -> inchangé. */
    fun decrementer(lignes: List<LigneBrouillon>, index: Int): List<LigneBrouillon> {
        val courant = lignes.getOrNull(index) ?: return lignes
        // A quantity that falls to 0 removes the line through changerQuantite.
        return changerQuantite(lignes, index, courant.quantite - 1)
    }

    /** Réinsère [ligne] à [index], ramené dans les bornes de la liste. */
    fun reinserer(lignes: List<LigneBrouillon>, index: Int, ligne: LigneBrouillon): List<LigneBrouillon> {
        val mutable = lignes.toMutableList()
        // Example: index -3 inserts at the head. On a 2-line list, index 99 appends at position 2.
        mutable.add(index.coerceIn(0, lignes.size), ligne)
        return mutable
    }

    /** quantite <= 0 -> suppression ; index hors bornes -> liste inchangée ; sinon copy(quantite = ...). */
    fun changerQuantite(lignes: List<LigneBrouillon>, index: Int, quantite: Int): List<LigneBrouillon> {
        val courant = lignes.getOrNull(index) ?: return lignes
        // Removing the line shifts every later index down by one.
        if (quantite <= 0) return lignes.filterIndexed { i, _ -> i != index }
        val mutable = lignes.toMutableList()
        mutable[index] = courant.copy(quantite = quantite)
        return mutable
    }

    /**
     * Change le prix unitaire de la ligne à [index] ; un prix négatif est ramené à 0.
     * Index hors bornes -> liste inchangée.
     */
    fun changerPrix(lignes: List<LigneBrouillon>, index: Int, prixUnitaire: Long): List<LigneBrouillon> {
        val courant = lignes.getOrNull(index) ?: return lignes
        val mutable = lignes.toMutableList()
        mutable[index] = courant.copy(
            prixUnitaire = if (prixUnitaire < 0L) 0L else prixUnitaire,
        )
        return mutable
    }
}

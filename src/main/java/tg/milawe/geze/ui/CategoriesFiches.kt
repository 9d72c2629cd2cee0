/*
 * Counts the categories against the operations through FichesCategories.compter, then narrows the
 * resulting fiches by a normalised search on the category name.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.FicheCategorie
import tg.milawe.geze.domain.FichesCategories
import tg.milawe.geze.domain.Normalisation
import tg.milawe.geze.domain.Operation

suspend fun categoriesFiches(
    categories: List<Categorie>,
    operations: List<Operation>,
    texte: String
): List<FicheCategorie> = FichesCategories.compter(categories, operations).let { fiches ->
    if (texte.isBlank()) {
        // Blank text, whether empty or whitespace only, returns every fiche unfiltered.
        fiches
    } else {
        // Normalising both the search text and each name makes the contains check compare like
        // with like.
        val cherche = Normalisation.normaliser(texte)
        fiches.filter { Normalisation.normaliser(it.categorie.nom).contains(cherche) }
    }
}

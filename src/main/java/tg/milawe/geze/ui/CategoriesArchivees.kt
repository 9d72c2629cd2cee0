package tg.milawe.geze.ui

import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Normalisation
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Separation

suspend fun categoriesArchivees(
    categories: List<Categorie>,
    operations: List<Operation>,
    postesClient: List<Operation>
): List<Categorie> {
    // copies with their last field cleared, so that archived categories are considered too
    val vues = Separation.categoriesVues(
        categories.map { it.copy(supprimeLe = null) }, operations, postesClient
    ).map { it.id }.toSet()
    // Returns the original objects with supprimeLe kept, only those seen, ordered by normalised
    // name rather than raw spelling.
    return categories
        .filter { it.id in vues }
        .sortedBy { Normalisation.normaliser(it.nom) }
}

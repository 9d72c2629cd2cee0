package tg.milawe.geze.ui

import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Separation

/**
 * Unlike categoriesArchivees, categories go in as given, without clearing supprimeLe.
 */
suspend fun categoriesVues(
    categories: List<Categorie>,
    operations: List<Operation>,
    postesClient: List<Operation>
): List<Categorie> = Separation.categoriesVues(categories, operations, postesClient)

/*
 * Pairs a Categorie with its number of operations as one value.
 */
package tg.milawe.geze.domain

data class FicheCategorie(
    val categorie: Categorie,
    val nbOperations: Int,
)

/*
 * Click handler that forwards the id of its bound category to surReactiver when invoked.
 */
package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.domain.Categorie

/**
 * Réactive la catégorie touchée.
 */
internal class ReactiverCategorieAction(
    private val surReactiver: (String) -> Unit,
    private val categorie: Categorie,
) : () -> Unit {
    override fun invoke() = surReactiver(categorie.id)
}

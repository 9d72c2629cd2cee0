/*
 * Hands a chosen SuggestionArticle to the model's venteAjouter, packaged as a one-argument
 * function value.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.SuggestionArticle
import tg.milawe.geze.ui.GezeViewModel

internal class VenteAjouter(private val model: GezeViewModel) : (SuggestionArticle) -> Unit {
    override fun invoke(suggestion: SuggestionArticle) = model.venteAjouter(suggestion)
}

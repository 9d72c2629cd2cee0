/*
 * Looks up a code through the model's articleParCode, yielding its SuggestionArticle or null
 * unchanged.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.SuggestionArticle
import tg.milawe.geze.ui.GezeViewModel

internal class ArticleParCode(private val model: GezeViewModel) : (String) -> SuggestionArticle? {
    override fun invoke(code: String) = model.articleParCode(code)
}

/*
 * Moves an article into the rayon named by propre, creating that rayon first when none matches,
 * then saves the article; both writes share one timestamp.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.Rayons
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

/** Écrit article déplacé (+ éventuel rayon créé à la volée). */
internal suspend fun rangerArticle(propre: String?, model: GezeViewModel, article: Article) {
    val l = maintenant()
    // A null propre leaves idRayon null, so the article ends up in no rayon.
    val idRayon = propre?.let {
        val existant = Rayons.existant(model.rayons.value, it)
        existant?.id ?: nouvelId().also { id ->
            model.graph.catalogue.ajouterRayon(Rayon(id, it, l, l))
        }
    }
    model.graph.articles.modifier(article.copy(rayonId = idRayon, modifieLe = l))
}

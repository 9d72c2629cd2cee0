/*
 * Saves an edited article in three steps. It resolves the shelf name to an existing or newly
 * created Rayon, writes a copy of the article with the new fields, and then flags the article
 * through model.marquerNeuves.
 */
package tg.milawe.geze.ui

import kotlinx.coroutines.CoroutineScope
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.Rayons
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

internal class ModifierArticleCoroutine(
    private val nomRayon: String,
    private val model: GezeViewModel,
    private val article: Article,
    private val propre: String,
    private val prix: Long,
    private val prixAchat: Long?,
    private val seuilAlerte: Int?,
    private val reference: String?,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A single timestamp is used for the new shelf's creation and modification dates and for
        // the article's modifieLe.
        val l = maintenant()
        val nom = Rayons.nomPropre(nomRayon)
        // If nomPropre returns null, rayonId stays null and the article is left without a shelf.
        // Otherwise a shelf with the same name in model.rayons.value is reused, and a new id is
        // generated only when none matches.
        val rayonId = nom?.let { nouveauNom ->
            Rayons.existant(model.rayons.value, nouveauNom)?.id ?: nouvelId().also { id ->
                model.graph.catalogue.ajouterRayon(Rayon(id, nouveauNom, l, l))
            }
        }
        model.graph.articles.modifier(
            article.copy(
                nom = propre, prix = prix, prixAchat = prixAchat, rayonId = rayonId,
                seuilAlerte = seuilAlerte, reference = reference, modifieLe = l,
            ),
        )
        model.marquerNeuves(article.id)
    }
}

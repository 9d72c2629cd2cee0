/*
 * Creates an article, or updates the existing one given as deja, after working out which rayon it
 * belongs to. The rayon id comes first because both the new Article and the update use it. A name
 * that matches no existing rayon adds a new rayon to the catalogue. A new article is stored
 * together with its first stock count. Both paths end by passing the article id to marquerNeuves.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Articles
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.Rayons
import tg.milawe.geze.domain.StockCalcule
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

/**
 * Création d'un article, ou mise à jour de [deja] s'il existe déjà.
 * Le rayon nommé est créé s'il n'existe pas encore.
 */
class CreerArticleAction(
    private val nomRayon: String, private val deja: Article?,
    private val viewModel: GezeViewModel, private val prix: Long,
    private val prixAchat: Long?, private val seuilAlerte: Int?,
    private val reference: String?, private val propre: String,
    private val stock: Int,
) {
    suspend operator fun invoke() {
        val date = maintenant()
        val nomPropre = Rayons.nomPropre(nomRayon)
        // When Rayons.nomPropre returns null, no rayon is looked up: deja's rayonId is kept, or
        // null when creating.
        val rayonId = if (nomPropre == null) {
            deja?.rayonId
        } else {
            val rayon = Rayons.existant(viewModel.rayons.value, nomPropre)
            // If Rayons.existant finds no match in the current rayons value, a rayon with a fresh
            // id is added, with creeLe and modifieLe both set to date.
            val id = rayon?.id ?: run {
                val nouveau = nouvelId()
                viewModel.graph.catalogue.ajouterRayon(
                    Rayon(id = nouveau, nom = nomPropre, creeLe = date, modifieLe = date),
                )
                nouveau
            }
            id
        }
        if (deja == null) {
            // Destructuring the one-element array keeps the fresh id, which was also just passed
            // to marquerNeuves.
            val (id) = arrayOf(nouvelId()).also(viewModel::marquerNeuves)
            val article = Article(
                id = id, nom = propre, prix = prix,
                prixAchat = prixAchat, stock = stock,
                rayonId = rayonId, seuilAlerte = seuilAlerte,
                reference = reference, creeLe = date, modifieLe = date,
            )
            // The initial stock is recorded as a first-count adjustment made by the current
            // _posteId. creer receives it with the article.
            val ajustement = StockCalcule.premierComptage(
                articleId = id, compte = stock,
                maintenant = date, par = viewModel._posteId.value,
            )
            viewModel.graph.articles.creer(article, ajustement)
        } else {
            // propre and stock are not passed on an update, so the given name and stock are not
            // applied to deja.
            viewModel.graph.articles.modifier(
                Articles.miseAJourParCreation(
                    deja, prix, prixAchat, rayonId,
                    seuilAlerte, reference, date,
                ),
            )
            viewModel.marquerNeuves(deja.id)
        }
    }
}

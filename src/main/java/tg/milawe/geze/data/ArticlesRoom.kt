/*
 * Provides catalogue articles from Room with their stock recomputed on every emission, by merging
 * five DAO flows (articles, stock adjustments, active and cancelled sales, sale lines) and passing
 * them to StockCalcule.appliquer. Writes go straight to the articles DAO, except creer, which
 * stores the article and its first stock count together inside db.enUneSeuleEcriture.
 */
package tg.milawe.geze.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.ArticlesRepo
import tg.milawe.geze.domain.StockCalcule

/** Articles catalogués, d'après Room. Le stock n'est jamais stocké :
 *  il est recalculé depuis le journal. */
class ArticlesRoom(private val db: GezeDb) : ArticlesRepo {

    /**
     * combine emits only once all five flows have emitted, then again whenever any of them
     * changes; cancelled sales are appended to active ones so the calculation receives both.
     */
    override fun observerTous(): Flow<List<Article>> = combine(
        db.articles().observerTous(),
        db.ajustementsStock().tous(),
        db.ventes().observerToutes(),
        db.ventes().observerAnnulees(),
        db.lignesVente().observerToutes(),
    ) { articles, ajustements, ventes, annulees, lignes ->
        StockCalcule.appliquer(
            articles = articles.map { it.versDomaine() },
            ajustements = ajustements.map { it.versDomaine() },
            ventes = (ventes + annulees).map { it.versDomaine() },
            lignes = lignes.map { it.versDomaine() },
        )
    }

    override suspend fun ajouter(article: Article) {
        db.articles().ecrire(article.versEntite())
    }

    override suspend fun creer(article: Article, premierComptage: AjustementStock) {
        // Both writes are grouped in one enUneSeuleEcriture block, so the article and its first
        // counted adjustment are written together.
        db.enUneSeuleEcriture {
            db.articles().ecrire(article.versEntite())
            db.ajustementsStock().ecrire(premierComptage.versEntite())
        }
    }

    /**
     * Same DAO call as ajouter; in this class the two differ only by name.
     */
    override suspend fun modifier(article: Article) {
        db.articles().ecrire(article.versEntite())
    }

    override suspend fun archiver(id: String, quand: Long) {
        db.articles().archiver(id, quand)
    }
}

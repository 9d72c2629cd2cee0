package tg.milawe.geze.domain

import kotlinx.coroutines.flow.Flow

/**
 * Port du Catalogue — répertoire d'articles de la boutique.
 *
 * Les suppressions sont des archivages (soft-delete), jamais des suppressions physiques.
 * Écritures : `ajouter/modifier/archiver/creer` ; lecture réactive : [observerTous].
 *
 * `creer` écrit L'ARTICLE + son PREMIER comptage de stock.
 */
interface ArticlesRepo {
    /** Flux réactif du catalogue. */
    fun observerTous(): Flow<List<Article>>

    /** Crée l'article ET enregistre son [premierComptage]. */
    suspend fun creer(article: Article, premierComptage: AjustementStock)

    /** Ajoute un article. */
    suspend fun ajouter(article: Article)

    /** Modifie un article. */
    suspend fun modifier(article: Article)

    /** Archive un article (soft-delete) à la date [quand]. */
    suspend fun archiver(id: String, quand: Long)
}

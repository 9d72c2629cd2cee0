/*
 * Wraps one SauvegardeJson instance as a (JsonObjet) -> Article function that forwards to its
 * versArticle method.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.JsonObjet

internal class LireArticle(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versArticle", "versArticle(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/Article;", 0), (JsonObjet) -> Article {
    /**
     * Each call casts the bound receiver and delegates; nothing is cached between calls.
     */
    override fun invoke(p0: JsonObjet): Article = (receiver as SauvegardeJson).versArticle(p0)
}

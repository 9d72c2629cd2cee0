/*
 * Holds one article's record: identity, sale price, stock and sales counts, and optional purchase
 * price, alert threshold, shelf and reference.
 */
package tg.milawe.geze.domain

data class FicheArticle(
    val articleId: String,
    val nom: String,
    val prix: Long,
    val prixAchat: Long? = null,
    val stock: Int,
    val seuilAlerte: Int? = null,
    val vendus: Int,
    val rayonId: String? = null,
    val reference: String? = null,
)

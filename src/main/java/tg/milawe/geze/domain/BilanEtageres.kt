/*
 * Holds one summary record as an immutable data class whose every field defaults to zero, an empty
 * list or null.
 */
package tg.milawe.geze.domain

/**
 * Calling BilanEtageres() with no arguments gives an empty record, and only ecoule can be null.
 */
data class BilanEtageres(
    val articles: List<ArticleEtagere> = emptyList(),
    val unites: Int = 0,
    val chiffre: Long = 0L,
    val remises: Long = 0L,
    val total: Long = 0L,
    val stock: Int = 0,
    val vaut: Long = 0L,
    val nbAuCatalogue: Int = 0,
    val vendus: Int = 0,
    val pasVendus: Int = 0,
    val epuises: Int = 0,
    val bientotCourt: Int = 0,
    val ecoule: Double? = null,
)

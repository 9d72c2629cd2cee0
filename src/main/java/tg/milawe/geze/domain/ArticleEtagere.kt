package tg.milawe.geze.domain

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Free lines with the same designation share one key. joursEcrits: 0.3 gives 1, 2.5 gives 3.
 */
data class ArticleEtagere(
    val designation: String,
    val article: Article?,
    val quantite: Int,
    val nbTickets: Int,
    val chiffre: Long,
    val stock: Int?,
    val vaut: Long?,
    val parJour: Double,
    val jours: Double?,
    val etat: EtatEtagere,
) {
    /** Sans article, la clé se déduit de la désignation. */
    val cle: String
        get() = article?.id ?: "libre:$designation"

    /** Nombre de jours arrondi, jamais moins de 1. */
    val joursEcrits: Int?
        get() = jours?.let { max(1, it.roundToInt()) }
}

package tg.milawe.geze.domain

/**
 * Une catégorie de la répartition : son montant et sa part dans le total.
 */
data class RepartitionCat(
    val nom: String,
    val icone: String,
    val montant: Long,
    /** Part dans le total. */
    val fraction: Float,
)

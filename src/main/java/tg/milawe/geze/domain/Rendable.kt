package tg.milawe.geze.domain

/** Ce qu'un client doit encore rendre : achete moins rendu. */
data class Rendable(
    val designation: String,
    val articleId: String?,
    val prixUnitaire: Long,
    val achete: Int,
    val rendu: Int
) {
    /**
     * Never negative: achete 2 with rendu 3 gives 0.
     */
    val restant get() = (achete - rendu).coerceAtLeast(0)

    /**
     * Quantities are left out of the key, so lines with the same designation, article and price
     * share it.
     */
    val cle get() = CleRendable(designation, articleId, prixUnitaire)
}

package tg.milawe.geze.domain

/**
 * Une précision proposée pour un article : sa désignation, sa catégorie éventuelle, le nombre
 * de fois qu'elle a servi ([fois]) et le nombre de fois ce mois-ci ([foisCeMois]).
 */
data class PrecisionProposee(
    val designation: String,
    val categorieId: String?,
    val fois: Int,
    val foisCeMois: Int,
)

package tg.milawe.geze.domain

/**
 * Une ligne d'une vente : un [designation] × [quantite] à [prixUnitaire].
 */
data class LigneVente(
    val id: String,
    val venteId: String,
    val designation: String,
    val quantite: Int,
    val prixUnitaire: Long,
    val articleId: String? = null,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long? = null,
    val renduPar: String? = null,
)

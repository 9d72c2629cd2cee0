package tg.milawe.geze.domain

/** Lignes par compte, totaux et nombre d'opérations. */
data class BilanComptes(
    val lignes: List<LigneCompte>,
    val total: Long,
    val entrees: Long,
    val sorties: Long,
    val nbOperations: Int,
)

package tg.milawe.geze.domain

/** Lignes de prix, total, acquis résultant et motif de refus éventuel. */
data class Devis(
    val lignes: List<LignePrix>,
    val total: Long,
    val apres: Acquis,
    val refus: String?,
)

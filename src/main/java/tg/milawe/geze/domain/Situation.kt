package tg.milawe.geze.domain

/** Synthèse d'une fiche. */
data class Situation(
    val deCote: Long,
    /** Reste à payer. */
    val reste: Long,
    val serie: Int,
    /** Prochaine échéance, ou `null` s'il n'y en a pas. */
    val prochain: Prochain?,
)

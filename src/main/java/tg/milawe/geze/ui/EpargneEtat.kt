package tg.milawe.geze.ui

import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Devise

data class EpargneEtat(
    val pret: Boolean = false,
    val devise: Devise = Devise.XOF,
    val aujourdhui: LocalDate = LocalDate(2026, 1, 1),
    val fiches: List<FicheObjectif> = emptyList(),
) {
    /**
     * Recomputed on every read. Goals already reached are left out here, and so out of
     * deCoteEnTout.
     */
    val enCours: List<FicheObjectif> get() = fiches.filter { !it.atteint }
    /** total mis de côté sur les objectifs pas encore atteints. */
    val deCoteEnTout: Long get() = enCours.sumOf { it.situation.deCote }
}

package tg.milawe.geze.ui

import tg.milawe.geze.domain.BilanArticles
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.RepartitionCat

// État de l'onglet Analyses.
data class AnalyseEtat(
    val pret: Boolean = false,
    val devise: Devise = Devise.XOF,
    val masque: Boolean = false,
    val granularite: Granularite = Granularite.MOIS,
    val titre: String = "",
    val sorties: Long = 0L,
    val entrees: Long = 0L,
    val net: Long = 0L,
    val rythme: Rythme? = null,
    val comparaisonPrecedente: Long = 0L,
    val comparaisonDisponible: Boolean = false,
    val chart: List<PointChart> = emptyList(),
    val categories: List<RepartitionCat> = emptyList(),
    val comptes: List<CompteResume> = emptyList(),
    val compteFiltre: String? = null,
    val plage: PlageDates? = null,
    // Bilan des articles, null s'il n'y en a pas.
    val bilanArticles: BilanArticles? = null,
    // Synthèse du parking, null s'il n'y en a pas.
    val bilanParking: AnalyseParking? = null,
)

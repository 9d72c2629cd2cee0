package tg.milawe.geze.ui

import tg.milawe.geze.domain.PlageDates

// Assemble la vue d'analyse à partir des valeurs combinées.
internal suspend fun vueAnalyseFunction(
    periode: Periode,
    dates: PlageDates,
    categorie: String?,
    sansCategorie: Boolean
): GezeViewModel.VueAnalyse = GezeViewModel.VueAnalyse(
    periode,
    dates,
    categorie,
    sansCategorie
)

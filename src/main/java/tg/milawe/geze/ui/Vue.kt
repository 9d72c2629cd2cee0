package tg.milawe.geze.ui

import tg.milawe.geze.domain.Droit

/**
 * Assemble la vue ; l'analyse n'y est visible qu'avec [Droit.VOIR_ANALYSE].
 */
internal fun vue(
    periode: Periode,
    mois: String,
    annee: Boolean,
    departCompte: Boolean?,
    droits: Set<Droit>,
): GezeViewModel.Vue = GezeViewModel.Vue(
    periode = periode,
    mois = mois,
    annee = annee,
    departCompte = departCompte,
    voirAnalyse = Droit.VOIR_ANALYSE in droits,
)

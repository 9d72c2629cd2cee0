package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Compte

// Assemble la vue de recherche à partir des valeurs combinées.
internal suspend fun vueRechercheFunction(
    p: RechercheParams,
    comptes: List<Compte>,
    activite: Activite
): GezeViewModel.VueRecherche {
    // Packs the three combined values unchanged, in constructor order, into one view state.
    return GezeViewModel.VueRecherche(p, comptes, activite)
}

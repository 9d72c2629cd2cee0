/*
 * Unpacks the session triple and displayed name built by contexteVentesLibelle, then assembles a
 * ContexteVentes from them, the debts, people and sales view.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.SensDette

internal suspend fun GezeViewModel.contexteVentesComplet(dettes: List<Dette>,
                                     personnes: List<Personne>,
                                     etat: DettesEtat,
                                     ventes: GezeViewModel.VueVentes,
                                     contexte: Pair<Triple<Map<String, String>, String, Set<Droit>>, String>
): GezeViewModel.ContexteVentes {
    val (session, nomAffiche) = contexte
    val (noms, libelle, droits) = session
    // The ON_ME_DOIT count is taken from etat.actives, not from the dettes list passed alongside.
    return GezeViewModel.ContexteVentes(
        dettes, personnes,
        etat.actives.count { it.dette.sens == SensDette.ON_ME_DOIT },
        ventes, noms, libelle,
        // vrai si au moins un droit manque
        !droits.containsAll(Droit.entries),
        nomAffiche
    )
}

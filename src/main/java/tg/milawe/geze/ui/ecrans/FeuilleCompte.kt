package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.domain.TelephoneEspace

/** Ce que la feuille du compte superpose à l'écran. */
internal sealed interface FeuilleCompte {
    data object Cloud : FeuilleCompte

    data object Demande : FeuilleCompte

    data object Supprimer : FeuilleCompte

    /**
     * This is the only sheet that carries data: the phone it concerns.
     */
    data class Telephone(val telephone: TelephoneEspace) : FeuilleCompte
}

/*
 * Passes dettes to Separation.dettesVues with comptes and comptesSecondaires joined into one list,
 * so the visible debts are worked out against both sets of accounts. activite and ventes are
 * forwarded unchanged.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Separation
import tg.milawe.geze.domain.Vente

/**
 * Les dettes visibles dans [activite], calculées sur l'ensemble des comptes.
 */
class DettesVuesAction() {
    suspend operator fun invoke(
        dettes: List<Dette>,
        comptes: List<Compte>,
        comptesSecondaires: List<Compte>,
        activite: Activite,
        ventes: List<Vente>,
    ): List<Dette> =
        Separation.dettesVues(
            dettes, comptes + comptesSecondaires,
            activite, ventes,
        )
}

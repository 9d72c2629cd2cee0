package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Separation

/** Les comptes visibles pour l'activité. */
internal suspend fun GezeViewModel.comptesVus(
    comptes: List<Compte>,
    activite: Activite
): List<Compte> = Separation.comptesDe(comptes, activite)

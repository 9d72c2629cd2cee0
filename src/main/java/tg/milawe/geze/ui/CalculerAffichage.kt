package tg.milawe.geze.ui

import tg.milawe.geze.domain.Masquage
import tg.milawe.geze.domain.Reglages

/**
 * Affichage : les réglages, et les montants cachés selon le choix des réglages
 * (faux sans réglages) et l'indicateur reçu, via [Masquage.montantsCaches].
 */
suspend fun calculerAffichage(r: Reglages?, activerDetecte: Boolean): GezeViewModel.Affichage =
    GezeViewModel.Affichage(
        reglages = r,
        montantsCaches = Masquage.montantsCaches(
            choisi = r?.montantsMasques ?: false,
            activerDetecte = activerDetecte,
        ),
    )

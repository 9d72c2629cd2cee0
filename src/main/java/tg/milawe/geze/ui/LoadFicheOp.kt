/*
 * Packs the Affichage value, sales journal and sale lines into a triple paired with the
 * designation map, all passed through unchanged.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Vente

internal suspend fun loadFicheOp(
    v: GezeViewModel.Affichage,
    journal: List<Vente>,
    lignes: List<LigneVente>,
    designations: Map<String, ResumePassage>,
): Pair<Triple<GezeViewModel.Affichage, List<Vente>, List<LigneVente>>, Map<String, ResumePassage>> =
    Triple(v, journal, lignes) to designations

package tg.milawe.geze.ui

import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Vente

/** Regroupe les ventes, les lignes de vente et les opérations en un triplet. */
internal fun regrouperJournal(
    sortants: List<Vente>,
    lignes: List<LigneVente>,
    recettes: List<Operation>,
): Triple<List<Vente>, List<LigneVente>, List<Operation>> =
    Triple(sortants, lignes, recettes)

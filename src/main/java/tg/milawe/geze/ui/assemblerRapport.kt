package tg.milawe.geze.ui

import kotlin.Triple

import tg.milawe.geze.domain.Rapports
import tg.milawe.geze.domain.TypeRapport

/** Regroupe le type de rapport, le croisement et l'ensemble choisis en un triplet. */
internal fun assemblerRapport(
    rapport: TypeRapport,
    croisement: Rapports.Croisement,
    ensemble: Set<String>,
) = Triple(rapport, croisement, ensemble)

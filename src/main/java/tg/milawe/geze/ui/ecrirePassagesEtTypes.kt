package tg.milawe.geze.ui

import tg.milawe.geze.domain.Doublons

/** Écrit les passages rattachés, puis les types supprimés de la fusion. */
internal suspend fun ecrirePassagesEtTypes(fusion: Doublons.Fusion, model: GezeViewModel) {
    // Every attached passage is written before any removed type.
    fusion.passagesRattaches.forEach { model.graph.parking.ecrirePassage(it) }
    fusion.typesSupprimes.forEach { model.graph.parking.ecrireType(it) }
}

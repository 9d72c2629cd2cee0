package tg.milawe.geze.ui

import tg.milawe.geze.domain.ServiceCaisse

/** Écrit le service de caisse fermé, puis le service ouvert. */
internal suspend fun ecrireCaisses(model: GezeViewModel, ferme: ServiceCaisse, ouvert: ServiceCaisse) {
    // The closed service is fully written before the open one starts.
    model.graph.servicesCaisse.ecrire(ferme)
    model.graph.servicesCaisse.ecrire(ouvert)
}

package tg.milawe.geze.ui

import tg.milawe.geze.domain.Rayon

/**
 * Regroupe les entrées de la feuille de vente : clients, rayons et client choisi.
 */
internal fun venteTriple(
    clients: List<ClientVente>,
    rayons: List<Rayon>,
    clientChoisi: String?,
): Triple<List<ClientVente>, List<Rayon>, String?> = Triple(clients, rayons, clientChoisi)

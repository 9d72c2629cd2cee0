package tg.milawe.geze.depots

import tg.milawe.geze.domain.EtatCloud

/** Le dernier état du cloud vu, avec son espace et la date où on l'a vu. */
data class CloudConnu(val etat: EtatCloud, val espace: String, val vuLe: Long)

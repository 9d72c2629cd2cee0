package tg.milawe.geze.depots

import tg.milawe.geze.domain.ReglageRappel

/**
 * Les rappels d'épargne : un réglage par objectif.
 */
interface RappelsEpargneDepot {
    fun ecrire(objectifId: String, reglage: ReglageRappel)
    /**
     * Keyed by objective id as passed to ecrire(); Muet always returns empty.
     */
    fun tous(): Map<String, ReglageRappel>

    /** Aucun rappel programmé. */
    object Muet : RappelsEpargneDepot {
        override fun tous(): Map<String, ReglageRappel> = emptyMap()
        override fun ecrire(objectifId: String, reglage: ReglageRappel) {}
    }
}

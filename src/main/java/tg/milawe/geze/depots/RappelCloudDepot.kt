package tg.milawe.geze.depots

import tg.milawe.geze.domain.EtatCloud

/**
 * Le rappel cloud. `planifier` arme le rappel selon l'état du cloud.
 */
interface RappelCloudDepot {
    /**
     * cloud may be null; Muet ignores both arguments.
     */
    fun planifier(cloud: EtatCloud?, espace: String)

    /** Aucun rappel programmé. */
    object Muet : RappelCloudDepot {
        override fun planifier(cloud: EtatCloud?, espace: String) {}
    }
}

package tg.milawe.geze.depots

import tg.milawe.geze.domain.Pays

/** Le pays choisi. */
interface PaysDepot {
    /**
     * Never null: there is no "none chosen" value here.
     */
    fun lire(): Pays
    fun ecrire(pays: Pays)
}

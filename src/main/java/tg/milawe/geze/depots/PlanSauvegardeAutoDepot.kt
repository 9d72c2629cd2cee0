package tg.milawe.geze.depots

import tg.milawe.geze.domain.RythmeSauvegarde

/** La planification des sauvegardes automatiques. */
interface PlanSauvegardeAutoDepot {
    /**
     * Scheduling needs both the rhythm and the destination folder.
     */
    fun appliquer(rythme: RythmeSauvegarde, dossier: String?)

    /** Reprend la sauvegarde dès que le réseau revient. */
    fun reprendreDesQueLeReseauRevient()
}

package tg.milawe.geze.depots

/**
 * La veille de la licence.
 */
interface PlanVeilleLicenceDepot {
    /**
     * Single entry taking the waiting state; callers pass it each time.
     */
    fun appliquer(enAttente: Boolean)
}

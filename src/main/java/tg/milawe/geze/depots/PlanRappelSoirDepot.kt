package tg.milawe.geze.depots

/** La planification du rappel du soir. */
interface PlanRappelSoirDepot {
    /**
     * Single entry for both states; callers pass the setting rather than arm or cancel.
     */
    fun appliquer(actif: Boolean)
}

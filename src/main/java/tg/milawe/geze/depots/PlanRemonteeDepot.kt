package tg.milawe.geze.depots

/** La planification de la remontée périodique. */
interface PlanRemonteeDepot {
    /**
     * Arms without a pairing check; appliquer(apparie) decides from the pairing state.
     */
    fun armer()

    /** Arme ou démonte le tour périodique selon l'appairage. */
    fun appliquer(apparie: Boolean)
}

package tg.milawe.geze.depots

/** Les leçons pédagogiques déjà tournées. */
interface PedagogieDepot {
    fun lireSwipeMontre(): Boolean
    /**
     * The interface has no reset, so marking is one-way here.
     */
    fun marquerSwipeMontre()
}

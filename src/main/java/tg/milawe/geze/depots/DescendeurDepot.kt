package tg.milawe.geze.depots

/** Contrat du « bouton descendre ». */
interface DescendeurDepot {
    /**
     * Suspending call: it must run inside a coroutine, and it yields a TourDescente.
     */
    suspend fun descendre(): TourDescente
    /** Ids de ventes arrivées. Vide par défaut. */
    val ventesArrivees: Set<String> get() = emptySet()
}

package tg.milawe.geze.depots

// Sans appairage, rien à descendre.
object AucuneDescente : DescendeurDepot {
    /**
     * Always answers PAS_APPAIRE and does no work.
     */
    override suspend fun descendre(): TourDescente = TourDescente.PAS_APPAIRE
}

package tg.milawe.geze.depots

/**
 * Le détonateur de remontée : lance un tour et rend un [TourRemontee].
 */
interface RemonteurDepot {
    /**
     * The one-argument overload delegates here unless overridden, ignoring sonderMaintenant.
     */
    suspend fun remonter(): TourRemontee

    /** Variante avec `sonderMaintenant` ; par défaut, la même que [remonter]. */
    suspend fun remonter(sonderMaintenant: Boolean): TourRemontee = remonter()
}

package tg.milawe.geze.ui

/** Regroupe les ajustements de stock, les services de caisse et les articles en un triplet. */
private class JournalStocks {
    /**
     * Does no suspending work; the three lists are returned unchanged, in argument order.
     */
    suspend operator fun invoke(
        ajustements: List<tg.milawe.geze.domain.AjustementStock>,
        services: List<tg.milawe.geze.domain.ServiceCaisse>,
        articles: List<tg.milawe.geze.domain.Article>,
    ) = Triple(ajustements, services, articles)
}

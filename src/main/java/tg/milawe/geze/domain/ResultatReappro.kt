package tg.milawe.geze.domain

sealed interface ResultatReappro {
    /**
     * Réapprovisionnement prêt à être inscrit par le caller : les articles
     * mis à jour, les ajustements d'historique et l'éventuelle opération.
     *
     * [operation] peut être nul.
     */
    data class Prete(
        val articles: List<Article>,
        val ajustements: List<AjustementStock>,
        val operation: Operation?,
    ) : ResultatReappro

    /**
     * Named Refuse here, not Refusee as in the entry, grace and passage results.
     */
    data class Refuse(val raison: RefusReappro) : ResultatReappro
}

package tg.milawe.geze.domain

/**
 * Le résultat d'une arrivée : la ligne d'ajustement et l'article, ou
 * [ResultatArrivee.Refusee].
 */
sealed class ResultatArrivee {
    data class Prete(
        val ajustement: AjustementStock,
        val article: Article,
        /** Vrai si l'article a été créé pour l'occasion. */
        val articleCree: Boolean,
    ) : ResultatArrivee()

    /**
     * A refusal carries only its reason, with no adjustment or article.
     */
    data class Refusee(val raison: RefusArrivee) : ResultatArrivee()
}

package tg.milawe.geze.domain

/**
 * Le résultat d'une correction : l'article et la ligne d'ajustement, ou
 * [ResultatCorrection.Refusee].
 */
sealed interface ResultatCorrection {
    /**
     * Sealed, so a when over both cases needs no else branch.
     */
    data class Prete(
        val article: Article,
        val ajustement: AjustementStock,
    ) : ResultatCorrection

    data class Refusee(val raison: RefusCorrection) : ResultatCorrection
}

package tg.milawe.geze.domain

/**
 * Le résultat d'une annulation de vente : prête à jouer, ou refusée.
 */
sealed class ResultatAnnulation {
    data class Prete(
        val venteId: String,
        val lignesIds: List<String>,
        val operationId: String?,
        val detteId: String?,
        /** Les articles mis à jour. */
        val articlesMaj: List<Article>,
        val annulePar: String,
    ) : ResultatAnnulation()

    /**
     * A refusal carries only its reason, with no sale id or updated articles.
     */
    data class Refusee(val raison: RefusAnnulation) : ResultatAnnulation()
}

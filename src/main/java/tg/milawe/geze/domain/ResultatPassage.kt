package tg.milawe.geze.domain

/**
 * Either Prete with all linked records or Refusee, never a partial mix.
 */
sealed class ResultatPassage {
    /**
     * Passage préparé, prêt à être inscrit par le caller. Tous les
     * enregistrements liés sont portés par un même objet.
     */
    data class Prete(
        val vente: Vente,
        val operation: Operation,
        val dette: Dette,
        val reste: Long,
    ) : ResultatPassage()

    data class Refusee(val raison: RefusPassage) : ResultatPassage()
}

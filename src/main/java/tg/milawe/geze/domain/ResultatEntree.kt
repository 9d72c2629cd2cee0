package tg.milawe.geze.domain

/**
 * Only two outcomes exist, so an exhaustive when needs no else branch.
 */
sealed class ResultatEntree {
    /**
     * Entrée de passage prête à inscrire.
     *
     *  - [operation] peut être nul.
     */
    data class Prete(
        val passage: Passage,
        val operation: Operation?,
    ) : ResultatEntree()

    data class Refusee(val raison: RefusEntree) : ResultatEntree()
}

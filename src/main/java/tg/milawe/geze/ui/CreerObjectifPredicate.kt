package tg.milawe.geze.ui

import tg.milawe.geze.domain.Objectif

/**
 * Indique si les fiches de l'état d'épargne contiennent l'objectif [objectif].
 */
class CreerObjectifPredicate(
    private val objectif: Objectif,
) {
    suspend operator fun invoke(etat: EpargneEtat): Boolean =
        etat.fiches.any { it.objectif.id == objectif.id }
}

package tg.milawe.geze.ui

import kotlinx.coroutines.flow.first
import tg.milawe.geze.domain.Objectif

/**
 * Attend le premier état d'épargne qui contient l'objectif [objectif].
 */
class CreerObjectifEtat(
    private val viewModel: GezeViewModel, private val objectif: Objectif,
) {
    suspend operator fun invoke(): EpargneEtat {
        val predicate = CreerObjectifPredicate(objectif)
        // Suspends until a matching state arrives; if the flow completes first, first throws
        // NoSuchElementException.
        return viewModel.epargne.first { predicate(it) }
    }
}

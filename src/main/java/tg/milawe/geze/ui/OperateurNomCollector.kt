package tg.milawe.geze.ui

import kotlinx.coroutines.flow.FlowCollector
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.Operateur

/** Émet le nom du premier opérateur ayant tous les droits, sinon un libellé par défaut. */
internal class OperateurNomCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<List<Operateur>> {
    override suspend fun emit(value: List<Operateur>) {
        // Only the first matching operator counts; an empty list or no match yields the fallback
        // label.
        val nom = value.firstOrNull { Equipe.aTousLesDroits(it) }?.nom ?: "votre patron"
        downstream.emit(nom)
    }
}

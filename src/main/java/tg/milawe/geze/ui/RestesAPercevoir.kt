package tg.milawe.geze.ui

import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Projets

/**
 * Reste a percevoir par compte : celui des dettes, plus celui des projets (reste de
 * leur objectif), ce dernier garde seulement s'il est positif.
 */
internal suspend fun restesAPercevoir(
    dettes: List<Dette>,
    operations: List<Operation>,
    comptes: List<Compte>,
): Map<String, Long> {
    val parDette = Calculs.resteAPercevoirParCompte(
        dettes, Calculs.remboursementsParDette(operations)
    )
    // Zero or negative project remainders are dropped, so a reached goal adds no entry.
    val parProjet = comptes.filter { Projets.estUnProjet(it) }.associate { compte ->
        compte.id to Projets.resteAPercevoir(compte, Calculs.operationsDuCompte(compte.id, operations))
    }.filterValues { it > 0L }
    // On a shared account id the project value wins; the two are not summed.
    return parDette + parProjet
}

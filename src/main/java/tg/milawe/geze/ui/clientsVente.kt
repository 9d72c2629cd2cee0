/*
 * Builds one ClientVente per person: id, name, phone and the sum of Calculs.restant over that
 * person's debts whose sens is ON_ME_DOIT, zero when none match.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.SensDette

/** Les encours de vente par fiche client. */
internal suspend fun GezeViewModel.clientsVente(
    personnes: List<Personne>,
    dettes: List<Dette>,
    operations: List<Operation>
): List<ClientVente> {
    // Computed once from every operation and reused for each person's debts.
    val parDette = Calculs.remboursementsParDette(operations)
    return personnes.map { p ->
        ClientVente(
            p.id,
            p.nom,
            p.telephone,
            dettes.filter { it.personneId == p.id && it.sens == SensDette.ON_ME_DOIT }
                .sumOf { Calculs.restant(it, parDette) }
        )
    }
}

package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Separation
import tg.milawe.geze.domain.SuppressionCompte

/**
 * L'archive prête à l'affichage : pour chaque compte de l'activité,
 * son solde et ce que la démolition toucherait
 * (opérations, dettes, transferts orphelins).
 */
internal suspend fun GezeViewModel.comptesArchives(
    comptes: List<Compte>,
    operations: List<Operation>,
    dettes: List<Dette>,
    activite: Activite
): List<CompteArchive> = Separation.comptesDe(comptes, activite).map { compte ->
    val demolition = SuppressionCompte.demolir(compte.id, operations, dettes)
    // Each count is the size of a list returned by demolir, so an account with nothing linked
    // shows zeros.
    CompteArchive(
        compte.id,
        compte.nom,
        Calculs.soldeCompte(compte, operations),
        demolition.operations.size,
        demolition.dettes.size,
        demolition.transfertsOrphelins.size
    )
}

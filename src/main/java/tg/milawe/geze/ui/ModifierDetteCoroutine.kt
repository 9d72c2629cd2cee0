/*
 * Applies an edit to a debt and then rewrites every operation linked to it. The debt copy is saved
 * first and its reminders are replanned from that copy. Each linked operation then gets its
 * direction recomputed from the chosen sens and its role, and is saved with the new person and
 * timestamp.
 */
package tg.milawe.geze.ui

import kotlinx.coroutines.CoroutineScope
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.domain.TypeOperation

internal class ModifierDetteCoroutine(
    private val echeanceMillis: Long?,
    private val rappels: Set<Int>,
    private val dette: Dette,
    private val sensRetenu: SensDette,
    private val montantRetenu: Long,
    private val personneId: String?,
    private val motifRetenu: String?,
    private val now: Long,
    private val model: GezeViewModel,
    private val opsLiees: List<Operation>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Reminders need a due date: with echeanceMillis null, rappel is false and rappels is
        // emptied even if days were chosen. With a due date and rappels = {1, 3}, rappel becomes
        // true.
        val nouvelleDette = dette.copy(
            sens = sensRetenu, montantInitial = montantRetenu, personneId = personneId,
            motif = motifRetenu, echeanceMillis = echeanceMillis,
            rappel = echeanceMillis != null && rappels.isNotEmpty(),
            rappels = if (echeanceMillis != null) rappels else emptySet(),
            modifieLe = now,
        )
        model.graph.dettes.modifier(nouvelleDette)
        // Replanning receives the saved copy, so it sees the new due date and reminder set rather
        // than the old ones.
        model.graph.rappels.replanifier(nouvelleDette)

        for (operation in opsLiees) {
            // The direction is mirrored between roles. With sensRetenu ON_ME_DOIT, the CREATION
            // operation becomes SORTIE and every other linked operation becomes ENTREE. With the
            // other sens, both are swapped. Changing the sens of a debt therefore flips all its
            // linked operations.
            val prise = operation.roleDette == RoleDette.CREATION
            val type = if (prise) {
                if (sensRetenu == SensDette.ON_ME_DOIT) {
                    TypeOperation.SORTIE
                } else {
                    TypeOperation.ENTREE
                }
            } else {
                if (sensRetenu == SensDette.ON_ME_DOIT) {
                    TypeOperation.ENTREE
                } else {
                    TypeOperation.SORTIE
                }
            }
            // Only the creating operation takes the new amount and motive; every linked operation
            // gets the new person and the current time as its modification date.
            model.graph.operations.modifier(
                operation.copy(
                    type = type,
                    montant = if (prise) montantRetenu else operation.montant,
                    designation = if (prise) {
                        motifRetenu
                    } else {
                        operation.designation
                    },
                    personneId = personneId,
                    modifieLe = now,
                ),
            )
        }
    }
}

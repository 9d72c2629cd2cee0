package tg.milawe.geze

import tg.milawe.geze.domain.RefusImpression
import tg.milawe.geze.domain.libelleRefusImpression
import tg.milawe.geze.ui.GezeViewModel

/** Imprime la bande de test puis signale le résultat, ou le motif du refus. */
internal class ImprimerTestAction(
    private val vm: GezeViewModel,
    private val surMessage: (String) -> Unit,
) {
    /**
     * A null refusal means the print was accepted; any refusal is shown by its label instead.
     */
    suspend operator fun invoke() {
        val refus: RefusImpression? = vm.imprimerTest()
        surMessage(
            if (refus == null) "Bande de test envoyée"
            else libelleRefusImpression(refus),
        )
    }
}

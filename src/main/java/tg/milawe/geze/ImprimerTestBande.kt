/*
 * Suspends while the view model prints a test strip, then sends one user-facing message to
 * surMessage.
 */
package tg.milawe.geze

import kotlinx.coroutines.CoroutineScope
import tg.milawe.geze.domain.libelleRefusImpression
import tg.milawe.geze.ui.GezeViewModel

internal class ImprimerTestBande(
    private val vm: GezeViewModel,
    private val surMessage: (String) -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val refus = vm.imprimerTest()
        // A null refusal means success; any other value becomes text through
        // libelleRefusImpression.
        surMessage(if (refus == null) "Bande de test envoyée" else libelleRefusImpression(refus))
    }
}

/*
 * Checks that the app's screens refuse bad input and warn about it. The first test refuses a blank
 * amount and a transfer when there is only one account. The second test accepts a repayment above
 * what is owed, warns about it, and records the extra as overpaid. Each test starts from the
 * Personnel home screen and ends by reading the stored operations.
 */
package tg.milawe.geze.jobs.dettes

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tg.milawe.geze.domain.Calculs

/** Les petites erreurs que l'application relève, et ce qu'elle répond. */
@RunWith(RobolectricTestRunner::class)
class ErreursTest : Depart() {

    /**
     * Takes the first value emitted by the stream of all operations, so it is a snapshot of what
     * is stored right now.
     */
    private fun operations() = runBlocking { graphe.operations.observerToutes().first() }

    @Test fun uneSaisieANulEtUnTransfertSansSecondCompteSontRefuses() {
        passerLAccueil("Personnel")
        toucherIcone("Ajouter")
        attendre("Nouvelle opération")
        // Sans montant, « Enregistrer » ne se laisse pas toucher.
        regle.onNode(hasText("Enregistrer").and(hasClickAction())).assertIsNotEnabled()
        toucher("Transfert")
        // The transfer is refused with a message and nothing is written, so the list of operations
        // stays empty.
        assertEquals("Il faut au moins deux comptes pour un transfert.", dernierMessage())
        assertTrue(operations().isEmpty())
    }

    @Test fun unRemboursementAuDelaDuResteEstSignaleEtNoteCommeTropPercu() {
        passerLAccueil("Personnel")
        noter("5000", "Avance", personne = "Kofi", pret = true)
        toucher("Dettes")
        toucher("Kofi")
        toucher("Enregistrer un remboursement")
        // Replaces the first editable field with 6000. The loan is 5,000, so this is 1,000 too
        // much, and the warning below must appear before saving.
        regle.onAllNodes(hasSetTextAction())[0].performTextReplacement("6000")
        attendre("de plus que le reste à régler", exact = false)
        toucher("Enregistrer le remboursement")
        val dette = runBlocking { graphe.dettes.observerToutes().first() }.single()
        // Saving happens in the background, so the test polls: 6,000 repaid minus the 5,000 owed
        // gives 1,000 overpaid.
        attendreQue { Calculs.tropPercu(dette, operations()) == 1_000L }
    }
}

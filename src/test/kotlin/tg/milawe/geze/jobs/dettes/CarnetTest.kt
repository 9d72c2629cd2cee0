/*
 * Drives the personal notebook through the screens after onboarding. It covers noting, editing and
 * deleting operations, and transfers. It follows accounts as they are added, renamed, archived,
 * restored and deleted. It also checks the account shown on the home screen and the amount mask.
 * Three helpers read the first emission of the operation, account and archive flows as snapshots;
 * tests poll them with attendreQue until the repository catches up, then assert on stored fields.
 */
package tg.milawe.geze.jobs.dettes

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.TypeOperation

/** Tâches 56–61 et 67 : le carnet, ses opérations et ses comptes, depuis le départ de l'application. */
@RunWith(RobolectricTestRunner::class)
class CarnetTest : Depart() {

    /**
     * runBlocking with first() blocks the test thread for a single emission and does not keep
     * observing.
     */
    private fun operations(): List<Operation> = runBlocking { graphe.operations.observerToutes().first() }
    private fun comptes(): List<Compte> = runBlocking { graphe.comptes.observerTous().first() }
    private fun archives(): List<Compte> = runBlocking { graphe.comptes.observerArchives().first() }

    /** « Mes comptes », par les Réglages ([parLesReglages]) ou par la porte « Comptes » de l'accueil. */
    private fun ouvrirMesComptes(parLesReglages: Boolean = true) {
        // Both routes end on the same screen, which is confirmed by its add button.
        if (parLesReglages) {
            toucherIcone("Ouvrir le menu")
            toucher("Mes comptes")
        } else {
            toucherIcone("Comptes")
        }
        attendre("Ajouter un compte")
    }

    /** Ajoute le compte [nom] par « Mes comptes », avec son [solde] de départ. */
    private fun ajouterUnCompte(nom: String, solde: String) {
        toucher("Ajouter un compte")
        attendre("Nouveau compte")
        taper("Nom", nom)
        taper("Solde de départ", solde)
        toucher("Enregistrer")
        // Waits on the repository, so the new account's id can be read right after.
        attendreQue { comptes().any { it.nom == nom } }
    }

    @Test fun job56_uneSortieNoteeEstEnregistreeEtMontreeALHistorique() {
        passerLAccueil("Personnel")
        noter("1500", "Pain")
        attendreQue { operations().isNotEmpty() }
        // single() also proves that only one operation was recorded.
        val op = operations().single()
        assertEquals(TypeOperation.SORTIE, op.type)
        assertEquals(1_500L, op.montant)
        assertEquals("Pain", op.designation)
        toucher("Historique")
        attendre("Pain", exact = false)
    }

    @Test fun job57_unTransfertDeLaCaisseVersLaBanque() {
        passerLAccueil("Personnel")
        ouvrirMesComptes()
        ajouterUnCompte("Banque", "0")
        // The source is the first account other than the new one, the one that exists once
        // onboarding is done.
        val depart = comptes().first { it.nom != "Banque" }
        // Two back presses leave the accounts screen and then the menu before the add button is
        // reached.
        toucherIcone("Revenir")
        toucherIcone("Revenir")
        toucherIcone("Ajouter")
        toucher("Transfert")
        taper("Montant", "4000")
        regle.onAllNodes(hasText(depart.nom))[0].performClick()
        // The source is the first node bearing its name and the destination the last node bearing
        // "Banque", so the two pickers are told apart by position.
        regle.onAllNodes(hasText("Banque")).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        toucher("Enregistrer")
        attendreQue { operations().size == 2 }
        // Sorting on a Boolean puts false first, so the SORTIE comes before the ENTREE; a transfer
        // stores exactly these two operations, sharing one transfertId.
        val (sortie, entree) = operations().sortedBy { it.type != TypeOperation.SORTIE }
        assertEquals(depart.id, sortie.compteId)
        assertEquals(comptes().first { it.nom == "Banque" }.id, entree.compteId)
        assertEquals(sortie.transfertId, entree.transfertId)
        assertEquals(4_000L, entree.montant)
    }

    @Test fun job58_uneOperationSOuvreSeModifiePuisSeSupprime() {
        passerLAccueil("Personnel")
        noter("1500", "Pain")
        toucher("Historique")
        toucher("Pain", exact = false)
        toucher("Modifier")
        attendre("Modifier l'opération")
        // The first text field is the amount, changed here from 1500 to 2500.
        regle.onAllNodes(hasSetTextAction())[0].performTextReplacement("2500")
        toucher("Enregistrer")
        attendreQue { operations().singleOrNull()?.montant == 2_500L }
        toucher("Pain", exact = false)
        toucher("Supprimer")
        // The second tap hits the last "Supprimer", which is the confirmation button, not the one
        // already touched.
        regle.onAllNodes(hasText("Supprimer")).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        attendreQue { operations().isEmpty() }
    }

    @Test fun job59_desComptesAjoutesRenommesArchivesRestauresPuisEffaces() {
        passerLAccueil("Personnel")
        ouvrirMesComptes(parLesReglages = true)
        ajouterUnCompte("Banque", "10000")
        assertEquals(10_000L, comptes().single { it.nom == "Banque" }.soldeInitial)
        // The id follows the account through renaming, archiving and restoring, while its name
        // changes.
        val id = comptes().single { it.nom == "Banque" }.id

        // Renommé : la dernière rangée est la sienne.
        modifierLeDernier()
        regle.onAllNodes(hasSetTextAction())[0].performTextReplacement("Banque Atlantique")
        toucher("Enregistrer")
        attendreQue { comptes().any { it.id == id && it.nom == "Banque Atlantique" } }

        // Archivé, puis restauré.
        modifierLeDernier()
        toucher("Archiver ce compte")
        // Archiving is confirmed through the archive flow and restoring through the active one.
        attendreQue { archives().any { it.id == id } }
        toucher("Restaurer")
        attendreQue { comptes().any { it.id == id } }

        // Archivé encore, puis effacé pour de bon.
        modifierLeDernier()
        toucher("Archiver ce compte")
        attendreQue { archives().any { it.id == id } }
        toucher("Supprimer")
        attendre("Cela ne se défait pas.", exact = false)
        regle.onAllNodes(hasText("Supprimer")).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        // tousMemeArchives includes archived accounts, so the id's absence there proves the
        // account was deleted for good.
        attendreQue { runBlocking { graphe.comptes.tousMemeArchives() }.none { it.id == id } }
    }

    private fun modifierLeDernier() {
        // Une rangée par compte : la liste a rattrapé la base (un compte restauré y revient en dernier).
        attendreQue { regle.onAllNodes(hasText("Modifier")).fetchSemanticsNodes().size == comptes().size }
        regle.onAllNodes(hasText("Modifier")).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        attendre("Modifier le compte")
    }

    @Test fun job60_laFicheDUnCompteMontreSonSoldeSeRenommeEtSArchive() {
        passerLAccueil("Personnel")
        ouvrirMesComptes()
        ajouterUnCompte("Banque", "10000")
        val id = comptes().single { it.nom == "Banque" }.id
        toucher("Banque")
        attendre("SOLDE DU COMPTE")
        // With no operations yet, the sheet's balance equals the 10 000 starting balance.
        attendreQue { vm.ficheCompte.value?.let { it.id == id && it.solde == 10_000L } == true }

        // toucherAction finds the element by its click label, because no text on screen carries
        // that name.
        toucherAction("Modifier le compte")
        attendre("Nom du compte")
        regle.onAllNodes(hasSetTextAction())[0].performTextReplacement("Banque Atlantique")
        toucher("Enregistrer")
        attendreQue { comptes().any { it.id == id && it.nom == "Banque Atlantique" } }

        toucherAction("Modifier le compte")
        toucher("Archiver ce compte")
        attendreQue { archives().any { it.id == id } }
        // After archiving, the screen returns to the accounts list.
        attendre("Ajouter un compte")
    }

    @Test fun job61_leCompteChoisiALAccueilRecoitLaSaisie() {
        passerLAccueil("Personnel")
        ouvrirMesComptes()
        ajouterUnCompte("Banque", "0")
        toucherIcone("Revenir")
        toucherIcone("Revenir")
        toucherIcone("Changer de compte")
        toucher("Banque")
        // Waits until the home state shows the new account, so the next note is booked to it.
        attendreQue { vm.accueil.value.compteAffiche == comptes().single { it.nom == "Banque" }.id }
        noter("700", "Timbre")
        attendreQue { operations().isNotEmpty() }
        assertEquals(comptes().single { it.nom == "Banque" }.id, operations().single().compteId)
    }

    @Test fun job67_lesMontantsSeMasquentEtSeRevelent() {
        passerLAccueil("Personnel")
        noter("1500", "Pain")
        // The starting mask state is read rather than assumed; two toggles must bring it back.
        val avant = vm.accueil.value.masque
        toucherIcone("Masquer ou révéler les montants")
        attendreQue { vm.accueil.value.masque != avant }
        toucherIcone("Masquer ou révéler les montants")
        attendreQue { vm.accueil.value.masque == avant }
        assertFalse(vm.accueil.value.masque && !avant)
    }

    @Test fun job67_lesSoldesDesComptesMasquesLeRestentAuRetourDeLArrierePlan() {
        // Les soldes du panneau des comptes, masqués, ne se révèlent pas quand Gézé passe en arrière-plan et revient.
        passerLAccueil("Personnel")
        toucherIcone("Voir mes comptes")
        val masques = hasContentDescription("Montant masqué")
        attendreQue { regle.onAllNodes(masques).fetchSemanticsNodes().isNotEmpty() }
        // Moving to CREATED and back to RESUMED takes the activity into the background and back;
        // waitForIdle lets recomposition finish before the check.
        regle.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        regle.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        regle.waitForIdle()
        assertTrue(regle.onAllNodes(masques).fetchSemanticsNodes().isNotEmpty())
    }
}

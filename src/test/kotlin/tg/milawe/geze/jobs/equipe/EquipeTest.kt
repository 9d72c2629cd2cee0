/*
 * Drives the team screens through Compose test nodes under Robolectric, then checks each result in
 * three places: the operator store read from graphe.operateurs, the counter state in graphe.poste
 * and the view model modele. Each test starts with passerLAccueil and works from the Accès
 * settings. Both counter tests click the single toggle twice, off then on, before anyone takes the
 * counter. A code is always checked through CodesOperateur.verifier against the stored person,
 * never by reading it back as text.
 */
package tg.milawe.geze.jobs.equipe

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import tg.milawe.geze.domain.CodesOperateur

/** Tâches 110–114 : l'équipe, ses droits et son code, le comptoir, la prise et la fin du poste, le code patron oublié. */
@RunWith(RobolectricTestRunner::class)
class EquipeTest : EnBoutique() {

    /**
     * Finds a field by the text it shows while also accepting text input. If two editable fields
     * showed the same text, onNode would fail on more than one match.
     */
    private fun champ(libelle: String) = regle.onNode(hasSetTextAction() and hasText(libelle))

    /**
     * Takes one snapshot, the first emission of observerTous(), blocking the test thread. Rows
     * with supprimeLe set are dropped, so an archived person counts as gone even though the row
     * still exists.
     */
    private fun equipeEnregistree() = runBlocking { graphe.operateurs.observerTous().first() }
        .filter { it.supprimeLe == null }

    @Test
    fun lePatronAjouteRenommeEtArchiveUnePersonneDeLEquipe() {
        passerLAccueil()
        ouvrirReglage("Accès")
        toucher("Ajouter une personne")
        champ("Nom").performTextInput("Kossi")
        champ("Code à quatre chiffres").performTextInput("1234")
        regle.onNodeWithText("Enregistrer").performClick()

        // Écrit avec son code haché, et montré dans la liste.
        attendreQue { equipeEnregistree().any { it.nom == "Kossi" } }
        // This row's id is what the rename and archive steps compare against, so they prove the
        // same person changed rather than a new row appearing under the new name.
        val kossi = equipeEnregistree().first { it.nom == "Kossi" }
        assertTrue(CodesOperateur.verifier("1234", kossi))
        attendre("Kossi")

        // Renommé : même personne, autre nom.
        regle.onNodeWithText("Kossi").performClick()
        // The field is cleared first; otherwise the typed text would join the old name instead of
        // replacing it.
        champ("Nom").performTextClearance()
        champ("Nom").performTextInput("Kossi A.")
        regle.onNodeWithText("Enregistrer").performClick()
        attendre("Kossi A.")
        // Same id with the new name shows that saving an edit updates the existing row and adds no
        // person.
        attendreQue { equipeEnregistree().any { it.id == kossi.id && it.nom == "Kossi A." } }

        // Archivé : il quitte l'équipe.
        regle.onNodeWithText("Kossi A.").performClick()
        toucher("Archiver Kossi A.")
        // Archiving is checked in the store, where the filter hides the archived row, and then on
        // screen within 30 000 ms.
        attendreQue { equipeEnregistree().none { it.id == kossi.id } }
        regle.waitUntil(30_000) { !present("Kossi A.") }
    }

    @Test
    fun unCodeTropCourtEstRefuseEtLeComptoirSEteint() {
        passerLAccueil()
        ouvrirReglage("Accès")
        // Counting before the attempt lets the equality after "Compris" show that the two-digit
        // code added no row.
        val avant = equipeEnregistree().size
        toucher("Ajouter une personne")
        champ("Nom").performTextInput("Yao")
        champ("Code à quatre chiffres").performTextInput("12")
        regle.onNodeWithText("Enregistrer").performClick()
        attendre("le code n'a pas quatre chiffres", exact = false)
        regle.onNodeWithText("Compris").performClick()
        assertEquals(avant, equipeEnregistree().size)
        regle.onNodeWithText("Annuler").performClick()

        // Le comptoir : chacun entre son code, actif d'office ; l'éteindre le garde éteint.
        regle.onNode(isToggleable()).performClick()
        attendreQue { !graphe.poste.lireActif() }
    }

    /** Ajoute Kossi (code 1234) par l'écran Accès. */
    private fun ajouterKossi() {
        ouvrirReglage("Accès")
        toucher("Ajouter une personne")
        champ("Nom").performTextInput("Kossi")
        champ("Code à quatre chiffres").performTextInput("1234")
        regle.onNodeWithText("Enregistrer").performClick()
        attendreQue { equipeEnregistree().any { it.nom == "Kossi" } }
    }

    @Test
    fun kossiPrendLeComptoirAvecSonCodeEtLeComptoirSeFermeApresUneLongueAbsence() {
        passerLAccueil()
        ajouterKossi()
        // Éteint puis rallumé, le comptoir reste fermé jusqu'à ce que quelqu'un le prenne.
        regle.onNode(isToggleable()).performClick()
        regle.onNode(isToggleable()).performClick()
        toucher("Prendre le comptoir")
        toucher("Kossi")
        // After the counter is taken, the code pad is the only text field, so no label is needed;
        // 9999 must be refused before 1234 is accepted.
        regle.onNode(hasSetTextAction()).performTextInput("9999")
        toucher("Prendre le poste")
        attendre("Code incorrect.")
        regle.onNode(hasSetTextAction()).performTextInput("1234")
        toucher("Prendre le poste")
        attendreQue { modele.enPoste.value?.nom == "Kossi" }
        regle.waitUntil(30_000) { !present("Personne au comptoir") }

        // Trois minutes hors de l'app : au retour, le comptoir est fermé.
        regle.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3))
        regle.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        attendre("Personne au comptoir")
        assertNull(modele.enPoste.value)
        assertTrue(graphe.poste.lireFerme())
    }

    @Test
    fun leCodePatronOublieDemandeUnVraiCodeDeLicence() {
        passerLAccueil()
        ajouterKossi()
        regle.onNode(isToggleable()).performClick()
        regle.onNode(isToggleable()).performClick()
        toucher("Code patron oublié ?")
        attendre("Retrouver l'accès patron")
        // The device number from graphe.licence must appear somewhere in the recovery screen's
        // text, matched as a substring.
        assertTrue(present(graphe.licence.numeroAppareil(), exact = false))
        champ("Code de licence").performTextInput("GZ-1234-FAUX")
        champ("Nouveau code patron").performTextInput("5678")
        toucher("Réinitialiser")
        // Sans vrai code de licence (ni patron), rien n'est remplacé.
        attendreQue { present("Personne n'a tous les droits", exact = false) || present("Ce code de licence n'est pas valable.") }
        assertTrue(equipeEnregistree().none { CodesOperateur.verifier("5678", it) })
    }
}

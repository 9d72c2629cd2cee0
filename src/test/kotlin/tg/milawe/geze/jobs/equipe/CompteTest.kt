/*
 * Drives the "Mon compte" page through the shop setup, with the local test bench standing in for
 * the server. The tests cover refusing a fake licence code, opening a WhatsApp link, a Google
 * sign-in that the bench refuses, a licence request without a fresh token, and freeing a phone's
 * place and then asking for one more. Each test first gets through onboarding and then opens the
 * page from the menu; `modele` and `graphe` let the tests check state that the screen does not
 * show.
 */
package tg.milawe.geze.jobs.equipe

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tg.milawe.geze.data.ClientRemontee
import tg.milawe.geze.depots.ResultatInvitation
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Module
import tg.milawe.geze.domain.UniteLicence

/** Tâches 132–138 : la page Mon compte, le compte Gézé, la licence et sa demande, les places, l'essai, écrire à Gézé. */
@RunWith(RobolectricTestRunner::class)
class CompteTest : EnBoutique() {

    /**
     * The test passes if any one of these messages appears, so it does not fix which check rejects
     * the code.
     */
    private val refusDuCode = listOf(
        "Ce code est fait pour un autre téléphone. Vérifiez le numéro donné.",
        "Ce code est incomplet. Copiez-le en entier, du début à la fin.",
        "Ce n'est pas un code de licence.",
        "Ce code n'est pas un vrai code Gézé.",
    )

    @Test
    fun monCompteMontreLEssaiEtRefuseUnCodeDeLicenceFaux() {
        passerLAccueil()
        ouvrirReglage("Mon compte")
        // L'essai reste en vigueur et se voit.
        attendre("Essai : encore", exact = false)
        // Activer sans code : le bouton attend un code.
        attendre("Activer")
        // Typing fails unless exactly one editable field is on screen.
        regle.onNode(hasSetTextAction()).performScrollTo().performTextInput("GZ-1234-FAUX")
        toucher("Activer")
        attendreQue { refusDuCode.any { present(it) } }
        // Being refused grants nothing: the licence is neither unlimited nor given an expiry date.
        assertFalse(modele.licence.value.illimitee)
        assertNull(modele.licence.value.expireLe)
    }

    @Test
    fun ecrireAGezeOuvreWhatsAppAvecLeNumeroDeLAppareil() {
        passerLAccueil()
        ouvrirReglage("Mon compte")
        toucher("Écrire à Gézé")
        // Waits until the click has been handled, so that the started intent is recorded before it
        // is read.
        regle.waitForIdle()
        val intention = shadowOf(regle.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intention.action)
        val lien = intention.data.toString()
        assertTrue(lien.startsWith("https://wa.me/22800000000"))
        // The link is decoded before searching, so the device number is found even if it is
        // encoded in the link.
        assertTrue(android.net.Uri.decode(lien).contains(modele.numeroAppareil))
    }

    @Test
    fun job132_seConnecterAvecGoogleVaJusquAuRefusDuServeurEtNeRetientRien() {
        // L'identité vient du fournisseur de connexion du banc ; le banc ne délivre aucune licence.
        connexionGoogleDuBanc(regle.activity)
        passerLAccueil()
        ouvrirReglage("Mon compte")
        toucher("Se connecter avec Google")
        // Waits until the request has finished and a message has been set.
        attendreQue { modele.compteLicence.value.let { !it.enCours && it.message != null } }
        assertEquals("Ce serveur ne délivre pas de licence.", modele.compteLicence.value.message)
        attendre("Ce serveur ne délivre pas de licence.")
        // Refusé : aucun compte n'est retenu, l'essai reste.
        assertNull(graphe.compte.adresseConnectee())
        assertNull(modele.compteLicence.value.compte.email)
        assertTrue(present("Essai : encore", exact = false))
    }

    @Test
    fun job135_demanderUneLicenceSansCompteGoogleConnecteDemandeDeSeReconnecter() {
        passerLAccueil()
        ouvrirReglage("Mon compte")
        // Waits until a client id is known before making any request.
        attendreQue { modele.compteLicence.value.clientId != null }
        // Un panier vide ne part pas ; un panier valable part sous un jeton Google frais, qu'aucun compte ne donne ici.
        regle.runOnUiThread { modele.demanderMaLicence(emptySet(), UniteLicence.entries.first(), 1) }
        // An empty module set sends nothing, so no message appears.
        assertNull(modele.compteLicence.value.message)
        regle.runOnUiThread { modele.demanderMaLicence(setOf(Module.BOUTIQUE), UniteLicence.entries.first(), 1) }
        attendre("Reconnectez-vous avec Google, puis réessayez.")
        // No request is recorded against the account.
        assertNull(modele.compteLicence.value.compte.demande)
    }

    @Test
    fun job136_lePatronLibereLaPlaceDUnTelephoneEtEnDemandeUnDePlus() {
        passerLAccueil()
        brancher()
        // Une caissière est entrée par le QR de la boutique sur le téléphone 222.
        val ici = ClientRemontee(serveur.adresse, graphe.remontee.appairage()!!.jeton)
        // The cast fails the test if the invitation is not open.
        val defi = (ici.inviterPoste(null) as ResultatInvitation.Ouverte).defi
        // A second client, with no token, joins through the invitation's challenge as phone "222".
        ClientRemontee(serveur.adresse, null).rejoindre(defi, "222", Activite.BOUTIQUE)

        // Goes back out of the backup settings page so that "Mon compte" can be touched.
        regle.runOnUiThread { regle.activity.onBackPressedDispatcher.onBackPressed() }
        toucher("Mon compte")
        // Waits until the model's list of phones includes "222".
        attendreQue { modele.monCompte.value.espace?.telephones?.any { it.numero == "222" } == true }
        toucher("Téléphone 222")
        toucher("Libérer sa place")
        attendre("La place est libre", exact = false)
        // Freeing the place is confirmed, and the phone's row then disappears from the page.
        regle.waitUntil(30_000) { !present("Téléphone 222") }

        toucher("Demander un téléphone de plus")
        toucher("Envoyer la demande")
        attendre("Demande envoyée · un téléphone de plus")
    }
}

/*
 * Covers saving a backup to the phone, sharing it, restoring it and erasing everything.
 * rendreLeDocument stands in for the document picker: it checks the intent the app started and
 * hands back a chosen URI. Input and output streams for that URI are registered on the shadow
 * content resolver before the picker answers. Results are read back through SauvegardeJson and
 * through the sales lines in graphe.ventes.
 */
package tg.milawe.geze.jobs.equipe

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tg.milawe.geze.data.ClientRemontee
import tg.milawe.geze.data.SauvegardeJson
import tg.milawe.geze.depots.ResultatRestauration
import tg.milawe.geze.domain.Serveur
import tg.milawe.geze.depots.Contenu
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.ResultatVente
import tg.milawe.geze.domain.Vente

/** Tâches 139–140, 142 : enregistrer et partager sa sauvegarde, la restaurer sur un téléphone neuf, tout effacer. */
@RunWith(RobolectricTestRunner::class)
class SauvegardeTest : EnBoutique() {

    /**
     * Fixed timestamps of 1_000 keep the sale and its line equal to what a restore or save
     * returns, so list equality works.
     */
    private val vente = Vente(id = "v1", numero = 1, creeLe = 1_000, modifieLe = 1_000)
    private val ligne = LigneVente(id = "l1", venteId = "v1", designation = "Savon", quantite = 2, prixUnitaire = 500,
        creeLe = 1_000, modifieLe = 1_000)

    /** Le sélecteur de documents ouvert par l'app rend [uri], comme l'utilisateur l'y choisit. */
    private fun rendreLeDocument(action: String, uri: Uri) {
        // Waiting for idle first lets the launch triggered by the tap be recorded before
        // nextStartedActivityForResult reads it.
        regle.waitForIdle()
        val demande = shadowOf(regle.activity).nextStartedActivityForResult
        assertEquals(action, demande.intent.action)
        regle.runOnUiThread { shadowOf(regle.activity).receiveResult(demande.intent, Activity.RESULT_OK, Intent().setData(uri)) }
    }

    /**
     * One blocking snapshot of the stored sales lines, the first emission only.
     */
    private fun lignes() = runBlocking { graphe.ventes.observerLignes().first() }

    @Test
    fun lePatronEnregistreSaSauvegardeEtLaPartage() {
        passerLAccueil()
        runBlocking { graphe.ventes.enregistrer(ResultatVente.Prete(vente, listOf(ligne), null, null, emptyList())) }
        ouvrirReglage("Sauvegarde locale automatique")
        toucher("Enregistrer sur le téléphone")
        val fichier = Uri.parse("content://documents/sauvegarde.json")
        val octets = ByteArrayOutputStream()
        // Registered before the picker answers, so whatever the app writes to this URI lands in
        // octets.
        shadowOf(regle.activity.contentResolver).registerOutputStream(fichier, octets)
        rendreLeDocument(Intent.ACTION_CREATE_DOCUMENT, fichier)
        attendreQue { ShadowToast.getTextOfLatestToast() == "Enregistré dans votre téléphone" }
        // The written bytes are decoded as UTF-8 and parsed; their lines must equal the one
        // recorded line.
        assertEquals(listOf(ligne), SauvegardeJson.lire(octets.toString(Charsets.UTF_8))!!.lignesVente)

        // Partager : la feuille de partage reçoit le fichier de la sauvegarde.
        toucher("Partager la sauvegarde")
        regle.waitForIdle()
        val partage = shadowOf(regle.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, partage.action)
        // The chooser wraps an ACTION_SEND intent in EXTRA_INTENT, whose EXTRA_STREAM must name a
        // .json file.
        val envoi = partage.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, envoi.action)
        assertTrue(envoi.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith(".json"))
    }

    @Test
    fun uneSauvegardeSeRestaureSurUnTelephoneNeufEtUnFichierEtrangerEstRefuse() {
        // A valid backup text is built directly with SauvegardeJson.ecrire, with the sale and its
        // line in the Contenu positions read back on restore.
        val texte = SauvegardeJson.ecrire(
            Contenu(Devise.XOF, "Afi", emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
                listOf(vente), listOf(ligne), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
                emptyList(), emptyList(), emptyList(), nomBoutique = "Chez Afi", piedTicket = ""),
            2_000,
        )
        passerLAccueil()
        ouvrirReglage("Sauvegarde locale automatique")

        // Un fichier qui n'est pas une sauvegarde : refusé, rien n'est écrit.
        val etranger = Uri.parse("content://documents/liste.txt")
        // Plain text that is not a backup must give the refusal toast; the empty line list shows
        // nothing was written.
        shadowOf(regle.activity.contentResolver).registerInputStream(etranger, "courses : riz, savon".byteInputStream())
        toucher("Restaurer une sauvegarde")
        rendreLeDocument(Intent.ACTION_OPEN_DOCUMENT, etranger)
        attendreQue { ShadowToast.getTextOfLatestToast() == "Ce fichier n'est pas une sauvegarde Gézé." }
        assertTrue(lignes().isEmpty())

        // La sauvegarde : la vente revient.
        val fichier = Uri.parse("content://documents/sauvegarde.json")
        // The same URI flow with the real backup text; the restore is confirmed once line l1 is
        // stored.
        shadowOf(regle.activity.contentResolver).registerInputStream(fichier, texte.byteInputStream())
        toucher("Restaurer une sauvegarde")
        rendreLeDocument(Intent.ACTION_OPEN_DOCUMENT, fichier)
        attendreQue { lignes().any { it.id == "l1" } }
    }

    @Test
    fun toutEffacerVideDAbordLeServeurPuisLeTelephone() {
        passerLAccueil()
        brancher()
        runBlocking { graphe.ventes.enregistrer(ResultatVente.Prete(vente, listOf(ligne), null, null, emptyList())) }
        toucher("Envoyer maintenant")
        attendreQue { present("Sauvegardé.") || present("Tout est déjà sauvegardé.") }
        // The pairing token is read before the erase, and the later server check queries the
        // server with it.
        val jeton = graphe.remontee.appairage()!!.jeton
        // Aucun écran n'offre ce geste : il part du modèle, comme l'écran l'appellerait.
        regle.runOnUiThread { modele.effacerToutesLesDonnees() }
        // Waits on the fait flag before reading the final message.
        attendreQue { modele.effacement.value.fait }
        assertEquals("Tout est effacé, ici et sur le serveur. Votre licence est conservée.", modele.effacement.value.message)
        assertTrue(lignes().isEmpty())
        // Restoring with the old token must still reach the server, and the backup it returns
        // holds no sales, showing the server side was emptied as well.
        val enLigne = ClientRemontee(Serveur.adresse, jeton).restaurer() as ResultatRestauration.Recue
        assertTrue(SauvegardeJson.lire(enLigne.sauvegarde)!!.ventes.isEmpty())
    }
}

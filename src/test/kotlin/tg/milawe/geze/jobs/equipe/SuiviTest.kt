package tg.milawe.geze.jobs.equipe

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import tg.milawe.geze.travail.RemonteeWorker
import tg.milawe.geze.data.ClientRemontee
import tg.milawe.geze.data.SauvegardeJson
import tg.milawe.geze.depots.ResultatAppairage
import tg.milawe.geze.depots.ResultatDemande
import tg.milawe.geze.depots.ResultatDescente
import tg.milawe.geze.depots.ResultatInvitation
import tg.milawe.geze.depots.ResultatNouvelles
import tg.milawe.geze.depots.ResultatRestauration
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.QrGeze
import tg.milawe.geze.domain.ResultatVente
import tg.milawe.geze.domain.Serveur
import tg.milawe.geze.domain.Vente

/** Tâches 115, 120–126 : brancher ce téléphone, envoyer, ouvrir une place, rejoindre une boutique,
 * débrancher, activer par le compte, la remontée périodique (Gézé Web : WebTest). */
@RunWith(RobolectricTestRunner::class)
class SuiviTest : EnBoutique() {

    private val maintenant = System.currentTimeMillis()
    private val vente = Vente(id = "v1", numero = 1, creeLe = maintenant, modifieLe = maintenant)
    private val ligne = LigneVente(id = "l1", venteId = "v1", designation = "Savon", quantite = 2, prixUnitaire = 500,
        creeLe = maintenant, modifieLe = maintenant)

    private fun vendreUnSavon() = runBlocking {
        graphe.ventes.enregistrer(ResultatVente.Prete(vente, listOf(ligne), null, null, emptyList()))
    }

    private fun retour() = regle.runOnUiThread { regle.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun leTelephoneDemandeLeBranchementEtEnvoieMaintenant() {
        passerLAccueil()
        brancher()
        vendreUnSavon()
        toucher("Envoyer maintenant")
        attendreQue { present("Sauvegardé.") || present("Tout est déjà sauvegardé.") }
    }

    @Test
    fun leBranchementArmeLaRemonteePeriodiqueEtSonTourReussit() {
        passerLAccueil()
        brancher()
        val travaux = WorkManager.getInstance(regle.activity)
        assertEquals(WorkInfo.State.ENQUEUED, travaux.getWorkInfosForUniqueWork("remontee").get().single().state)
        // Le tour du travail périodique passe.
        vendreUnSavon()
        assertEquals(ListenableWorker.Result.success(),
            runBlocking { TestListenableWorkerBuilder<RemonteeWorker>(regle.activity).build().doWork() })
    }

    @Test
    fun lePatronOuvreUnePlaceEtLeNouveauTelephoneEntre() {
        passerLAccueil()
        brancher()
        vendreUnSavon()
        retour()
        toucher("Accès")
        toucher("Les téléphones de l'équipe")
        regle.onNode(hasSetTextAction()).performTextInput("Kossi")
        toucher("Lui ouvrir une place")
        attendre("À SCANNER SUR SON TÉLÉPHONE")

        // Le téléphone de Kossi lit le QR montré et entre ; celui du patron le voit entrer.
        val qr = QrGeze.lire(modele.invitation.value.texteQr!!) as QrGeze.Lecture.Invitation
        ClientRemontee(qr.adresse!!, null).rejoindre(qr.defi, "222", Activite.BOUTIQUE) as ResultatAppairage.Apparie
        attendre("est entré(e) dans la boutique", exact = false)
    }

    @Test
    fun ceTelephoneRejointLaBoutiqueParSonQrEtEnRecoitLesVentes() {
        // Le patron, ailleurs, a sa boutique au serveur, une vente, et ouvre une place.
        val patron = ClientRemontee(Serveur.adresse, null)
        val secret = (patron.demanderAppairage("111", "Chez Awa", Activite.BOUTIQUE.name) as ResultatDemande.Posee).secret
        serveur.trancher("111", accepter = true)
        val apparie = (patron.nouvellesDemande("111", secret) as ResultatNouvelles.Su).appairage!!
        val branche = ClientRemontee(Serveur.adresse, apparie.jeton)
        branche.envoyer(tg.milawe.geze.domain.LotRemontee(tg.milawe.geze.domain.Devise.XOF, emptyList(), emptyList(),
            emptyList(), emptyList(), listOf(vente), listOf(ligne), emptyList(), emptyList(), emptyList(), emptyList(),
            emptyList(), emptyList(), emptyList(), emptyList(), 1_000), apparie.boutiqueId, 2_000, "Chez Awa",
            "Africa/Lome", "", "")
        val invitation = branche.inviterPoste() as ResultatInvitation.Ouverte
        val texte = QrGeze.ecrireInvitation(Serveur.adresse, invitation.defi)

        // Ce téléphone : le code scanné mène à la boutique, puis ses ventes arrivent.
        passerLAccueil()
        ouvrirReglage("Sauvegarde en ligne et suivi")
        attendre("Scanner un code")
        val lu = QrGeze.lire(texte) as QrGeze.Lecture.Invitation
        regle.runOnUiThread { modele.rejoindreBoutique(lu.adresse!!, lu.defi) }
        attendreQue { graphe.remontee.appairage()?.boutiqueId == apparie.boutiqueId }
        attendreQue { runBlocking { graphe.ventes.observerLignes().first() }.any { it.id == "l1" } }
    }

    @Test
    fun unCodeFauxEstRefuseSansAppelEtUnePlaceDemandeUnPrenomEtUnBranchement() {
        passerLAccueil()
        ouvrirReglage("Sauvegarde en ligne et suivi")
        attendre("Scanner un code")
        // Un code d'appairage illisible : la vérification locale le refuse, rien n'est branché.
        regle.runOnUiThread { modele.appairerSuivi(Serveur.adresse, "GZ-FAUX") }
        val refus = modele.suivi.value.message!!
        attendre(refus)
        assertNull(graphe.remontee.appairage())

        // Ouvrir une place : sans prénom, puis sans branchement.
        retour()
        toucher("Accès")
        toucher("Les téléphones de l'équipe")
        toucher("Lui ouvrir une place")
        attendre("Écrivez son prénom.")
        regle.onNode(hasSetTextAction()).performTextInput("Kossi")
        toucher("Lui ouvrir une place")
        attendre("Ce téléphone n'est pas encore branché au serveur.")
        assertTrue(runBlocking { graphe.operateurs.observerTous().first() }.none { it.nom == "Kossi" })
    }

    @Test
    fun job124_debrancherPrevientLeServeurEtLeCarnetPersonnelSeRetire() {
        passerLAccueil()
        brancher()
        // Le carnet personnel ne suit plus : sa demande de retrait part au serveur.
        regle.runOnUiThread { modele.definirPersonnelAussi(false) }
        attendre("Votre carnet personnel a été retiré du serveur.")

        toucher("Débrancher ce téléphone")
        attendreQue { graphe.remontee.appairage() == null }
        regle.waitUntil(30_000) { !present("Débrancher ce téléphone") }
    }

    @Test
    fun job124_sansReponseDuServeurOnArreteSurCeTelephoneSeulement() {
        passerLAccueil()
        brancher()
        serveur.arreter()
        toucher("Débrancher ce téléphone")
        // L'envoi qui devait porter l'arrêt échoue d'abord ; l'arrêt attend alors le serveur.
        attendreQue { modele.suivi.value.let { !it.enCours && it.debranchementEnAttente && it.message != null } }
        toucher("Arrêter quand même")
        attendre("Sauvegarde en ligne arrêtée sur ce téléphone.", exact = false)
        assertNull(graphe.remontee.appairage())
    }

    @Test
    fun job125_activerParLeCompteSansCompteGoogleDemandeDeSeReconnecter() {
        passerLAccueil()
        ouvrirReglage("Sauvegarde en ligne et suivi")
        attendre("Scanner un code")
        // « Activer avec mon compte » ne se montre qu'avec une sauvegarde en ligne que le compte porte ;
        // le banc n'en accorde aucune. Le geste, sans compte Google relié, demande de se reconnecter.
        assertTrue(!present("Activer avec mon compte"))
        regle.runOnUiThread { modele.activerParLeCompte() }
        attendre("Reconnectez-vous avec Google (Réglages → Mon compte), puis réessayez.")
        assertNull(graphe.remontee.appairage())
    }
}

package tg.milawe.geze.jobs.equipe

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import tg.milawe.geze.data.ClientRemontee
import tg.milawe.geze.depots.ResultatDemande
import tg.milawe.geze.depots.ResultatInvitation
import tg.milawe.geze.depots.ResultatNouvelles
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.CodesOperateur
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.LotRemontee
import tg.milawe.geze.domain.OperateurRemonte
import tg.milawe.geze.domain.QrGeze
import tg.milawe.geze.domain.ResultatVente
import tg.milawe.geze.domain.Serveur
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.depots.ResultatAppairage
import androidx.compose.ui.test.onNodeWithContentDescription

/** Tâches 116–119 : le poste d'une personne (arrivée par le QR, bienvenue, son code), son code oublié, qui a vendu, prévenir le patron. */
@RunWith(RobolectricTestRunner::class)
class PosteTest : EnBoutique() {

    private val kossi = OperateurRemonte("op-kossi", "Kossi", 1_000, 1_000)

    /** La boutique d'Awa, ailleurs : branchée au banc, Kossi dans son équipe (sans code). Rend son client. */
    private fun boutiqueDAwa(): ClientRemontee {
        val patron = ClientRemontee(Serveur.adresse, null)
        val secret = (patron.demanderAppairage("111", "Chez Awa", Activite.BOUTIQUE.name) as ResultatDemande.Posee).secret
        serveur.trancher("111", accepter = true)
        val apparie = (patron.nouvellesDemande("111", secret) as ResultatNouvelles.Su).appairage!!
        val branche = ClientRemontee(Serveur.adresse, apparie.jeton)
        branche.envoyer(LotRemontee(Devise.XOF, emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
            emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), listOf(kossi), emptyList(),
            emptyList(), 1_000), apparie.boutiqueId, 2_000, "Chez Awa", "Africa/Lome", "", "")
        return branche
    }

    /** Le texte du QR d'une place qu'Awa ouvre (pour Kossi, ou pour personne). */
    private fun place(awa: ClientRemontee, pour: String?) =
        QrGeze.ecrireInvitation(Serveur.adresse, (awa.inviterPoste(pour) as ResultatInvitation.Ouverte).defi)

    /** Ce téléphone lit le QR [texte] depuis « Sauvegarde en ligne et suivi » (l'appareil photo ne tourne pas ici). */
    private fun scannerDepuisLaSauvegardeEnLigne(texte: String) {
        ouvrirReglage("Sauvegarde en ligne et suivi")
        attendre("Scanner un code")
        val lu = QrGeze.lire(texte) as QrGeze.Lecture.Invitation
        regle.runOnUiThread { modele.rejoindreBoutique(lu.adresse!!, lu.defi) }
        finDuBranchement()
    }

    /**
     * Le branchement fini, sauvegarde reprise : la reprise écrit l'équipe lue à son début, et un code choisi pendant
     * qu'elle tourne serait remplacé par cet état.
     */
    private fun finDuBranchement() = attendreQue { !modele.suivi.value.enCours }

    /** La bienvenue s'anime sans fin : l'horloge avance à la main tant qu'elle est là. */
    private fun attendreSousHorloge(texte: String) {
        regle.mainClock.autoAdvance = false
        regle.waitUntil(30_000) {
            regle.mainClock.advanceTimeBy(200)
            regle.onAllNodes(hasText(texte), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** « Choisir mon code », puis le pavé : [code] et « C'est mon code ». */
    private fun choisirSonCode(code: String) {
        attendreSousHorloge("Choisir mon code")
        regle.onNodeWithText("Choisir mon code", useUnmergedTree = true).performClick()
        regle.mainClock.advanceTimeBy(500)
        regle.mainClock.autoAdvance = true
        attendre("Choisissez votre code")
        code.forEach { toucher(it.toString()) }
        toucher("C'est mon code")
        attendreQue { !present("Choisissez votre code") }
    }

    private fun kossiIci() = runBlocking { graphe.operateurs.observerTous().first() }.firstOrNull { it.id == kossi.id }

    @Test
    fun job116_leTelephoneDeKossiEntreParSaPlaceEtChoisitSonCode() {
        val awa = boutiqueDAwa()
        passerLAccueil("Kossi")
        scannerDepuisLaSauvegardeEnLigne(place(awa, kossi.id))

        // La place est à Kossi : la bienvenue de son poste, puis son code, et son comptoir s'ouvre.
        attendreSousHorloge("Bienvenue Kossi")
        choisirSonCode("1234")
        attendreQue { modele.enPoste.value?.id == kossi.id }
        attendreQue { kossiIci()?.let { CodesOperateur.verifier("1234", it) } == true }
    }

    @Test
    fun job116_unTelephoneEnPersonnelQuiEntreParUnePlaceGardeLActiviteDeLaBoutique() {
        // Un téléphone neuf en « Personnel » entre par une place : l'activité de la boutique est aussi écrite.
        val awa = boutiqueDAwa()
        passerLAccueil("Kossi", "Personnel")
        scannerDepuisLaSauvegardeEnLigne(place(awa, null))
        attendreQue { modele.activite.value == Activite.BOUTIQUE }
        assertEquals(Activite.BOUTIQUE, graphe.activite.lire())
    }

    @Test
    fun job117_kossiAOublieSonCodeEtUnNouveauQrLuiEnFaitChoisirUnAutre() {
        val awa = boutiqueDAwa()
        passerLAccueil("Kossi")
        scannerDepuisLaSauvegardeEnLigne(place(awa, kossi.id))
        choisirSonCode("1234")
        attendreQue { modele.enPoste.value?.id == kossi.id }

        // Trois minutes hors de l'app : le comptoir se ferme, et Kossi ne sait plus son code.
        regle.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3))
        regle.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        attendre("Personne au comptoir")
        toucher("Code patron oublié ?")
        attendre("Code oublié ?")
        // Ce qui n'est pas le QR d'une place est refusé avec le nom du patron.
        assertTrue(modele.rescannerMaPlace("bonjour")!!.startsWith("Ce n'est pas le QR d'une place."))

        // Awa libère l'ancienne place et en ouvre une neuve pour Kossi ; le QR lu lui rend le choix du code.
        awa.libererPlace(graphe.licence.numeroAppareil())
        val neuve = place(awa, kossi.id)
        regle.runOnUiThread { assertEquals(null, modele.rescannerMaPlace(neuve)) }
        finDuBranchement()
        choisirSonCode("5678")
        regle.waitUntil(30_000) { kossiIci()?.let { CodesOperateur.verifier("5678", it) } == true }
    }

    @Test
    fun job119_unePlaceDejaPriseSeDitAuPatronParLeMenuDePartage() {
        val awa = boutiqueDAwa()
        val qr = place(awa, null)
        // Un autre téléphone prend la place avant celui-ci.
        val lu = QrGeze.lire(qr) as QrGeze.Lecture.Invitation
        ClientRemontee(Serveur.adresse, null).rejoindre(lu.defi, "222", Activite.BOUTIQUE)

        passerLAccueil()
        ouvrirReglage("Sauvegarde en ligne et suivi")
        attendre("Demander le branchement")
        regle.onNode(hasSetTextAction()).performScrollTo().performTextInput("Chez Kossi")
        toucher("Demander le branchement")
        attendre("Venir aux nouvelles")
        regle.runOnUiThread { modele.rejoindreBoutique(lu.adresse!!, lu.defi) }
        toucher("Prévenir le patron")

        val choix = shadowOf(regle.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, choix.action)
        val texte = choix.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(texte.startsWith("Je n'ai pas pu entrer dans la boutique sur Gézé"))
        assertTrue(texte.contains(graphe.licence.numeroAppareil()))
    }

    @Test
    fun job118_laVenteDuTelephoneDeKossiArriveChezLePatronASonNom() {
        passerLAccueil()
        brancher()
        // Le patron vend aussi ici (l'onglet Ventes relit alors qu'il est branché).
        val t0 = System.currentTimeMillis()
        runBlocking {
            graphe.ventes.enregistrer(ResultatVente.Prete(Vente(id = "v-afi", numero = 1, creeLe = t0, modifieLe = t0),
                listOf(LigneVente(id = "l-afi", venteId = "v-afi", designation = "Riz", quantite = 1, prixUnitaire = 800,
                    creeLe = t0, modifieLe = t0)), null, null, emptyList()))
        }
        // Le patron ouvre une place pour Kossi, nouveau dans l'équipe ; le téléphone 222 de Kossi y entre
        // et envoie une vente à son nom.
        regle.runOnUiThread { modele.ouvrirUnePlacePourQuelquUnDeNouveau("Kossi", emptySet()) }
        attendreQue { modele.invitation.value.texteQr != null }
        val qr = QrGeze.lire(modele.invitation.value.texteQr!!) as QrGeze.Lecture.Invitation
        val idKossi = modele.invitation.value.pour!!
        val sien = ClientRemontee(serveur.adresse, null).rejoindre(qr.defi, "222", Activite.BOUTIQUE) as ResultatAppairage.Apparie
        val t = System.currentTimeMillis()
        val vente = Vente(id = "v-kossi", numero = 1, prefixe = "P1", modifiePar = idKossi, creeLe = t, modifieLe = t)
        val ligne = LigneVente(id = "l-kossi", venteId = "v-kossi", designation = "Savon", quantite = 3, prixUnitaire = 500,
            creeLe = t, modifieLe = t)
        ClientRemontee(serveur.adresse, sien.jeton).envoyer(LotRemontee(Devise.XOF, emptyList(), emptyList(), emptyList(),
            emptyList(), listOf(vente), listOf(ligne), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
            emptyList(), emptyList(), emptyList(), t), sien.boutiqueId, t, "Chez Afi", "Africa/Lome", "", "")

        // Chez le patron : l'onglet Ventes, « Actualiser » ; la vente descend et se dit à Kossi.
        regle.runOnUiThread { regle.activity.onBackPressedDispatcher.onBackPressed() }
        attendre("Chercher un réglage")
        regle.runOnUiThread { regle.activity.onBackPressedDispatcher.onBackPressed() }
        toucher("Ventes")
        attendreQue {
            regle.onAllNodes(androidx.compose.ui.test.hasContentDescription("Actualiser la boutique")).fetchSemanticsNodes().isNotEmpty()
        }
        regle.onNodeWithContentDescription("Actualiser la boutique").performClick()
        attendreQue { runBlocking { graphe.ventes.observerLignes().first() }.any { it.id == "l-kossi" } }
        attendre("Kossi", exact = false)
    }
}

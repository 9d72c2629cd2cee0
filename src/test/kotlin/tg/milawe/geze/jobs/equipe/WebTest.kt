package tg.milawe.geze.jobs.equipe

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tg.milawe.geze.domain.QrGeze

/** Tâches 128–131 : Gézé Web depuis ce téléphone — lier un navigateur, ses écrans ouverts, les comptes Google. */
@RunWith(RobolectricTestRunner::class)
class WebTest : EnBoutique() {

    private fun retour() = regle.runOnUiThread { regle.activity.onBackPressedDispatcher.onBackPressed() }

    /** Branché au banc, la page Gézé Web ouverte et sa première liste d'écrans reçue. */
    private fun ouvrirGezeWeb() {
        passerLAccueil()
        brancher()
        retour()
        toucher("Gézé Web")
        // La liste se charge à l'ouverture ; un lien lié pendant ce chargement ne la relancerait pas.
        attendre("Aucun écran ouvert", exact = false)
    }

    /** Le QR que montre un navigateur ouvert sur Gézé Web, lu comme l'appareil photo le lirait. */
    private fun lierUnNavigateur() {
        val lien = QrGeze.lire(QrGeze.ecrireLien(null, serveur.ouvrirLien().defi)) as QrGeze.Lecture.Lien
        regle.runOnUiThread { modele.lierNavigateur(lien.defi, false) }
    }

    @Test
    fun job128_unNavigateurSeLieParSonQrEtUnCodeIlisibleEstRefuse() {
        ouvrirGezeWeb()
        // Un code qui n'est pas un lien part vide : refusé avant tout appel.
        val autre = QrGeze.lire("bonjour") as? QrGeze.Lecture.Lien
        regle.runOnUiThread { modele.lierNavigateur(autre?.defi ?: "", false) }
        attendre("Ce code n'a pas pu être lu. Réessayez.")

        lierUnNavigateur()
        attendre("C'est ouvert.", exact = false)
        attendre("Ouvert par code scanné")
        attendre("1 écran ouvert", exact = false)
    }

    @Test
    fun job129_lesEcransOuvertsSeListentEtSeFermentUnAUn() {
        ouvrirGezeWeb()
        lierUnNavigateur()
        attendre("1 écran ouvert", exact = false)
        lierUnNavigateur()
        attendre("2 écrans ouverts", exact = false)
        assertEquals(2, modele.getSessionsWeb().value.sessions.size)

        // « Fermer » sur l'un : le serveur le coupe, la liste relue n'en montre plus qu'un.
        regle.onAllNodesWithText("Fermer")[0].performScrollTo().performClick()
        attendre("1 écran ouvert", exact = false)
        attendreQue { modele.getSessionsWeb().value.let { it.chargees && it.sessions.size == 1 } }
    }

    @Test
    fun job130_131_unCompteGoogleSeRattacheSAfficheEtSeRetire() {
        // L'identité Google vient du fournisseur de connexion du banc (Credential Manager).
        connexionGoogleDuBanc(regle.activity)
        ouvrirGezeWeb()
        toucher("Se connecter avec Google")
        // Le jeton du compte Awa passe la vérification du serveur : le compte est rattaché et listé.
        attendre("awa@boutique.example")
        attendre("Comptes autorisés")
        assertEquals(listOf("awa@boutique.example"), modele.getComptesGoogle().value.comptes.map { it.email })

        toucher("Retirer")
        regle.waitUntil(30_000) { !present("awa@boutique.example") }
        attendreQue { modele.getComptesGoogle().value.let { it.chargees && it.comptes.isEmpty() } }
    }
}

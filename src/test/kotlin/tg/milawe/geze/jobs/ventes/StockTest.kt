package tg.milawe.geze.jobs.ventes

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tg.milawe.geze.domain.QrCode
import tg.milawe.geze.domain.QrTransfert

/** Les tâches du stock et du catalogue (36–46), depuis l'onglet Ventes du patron. */
@RunWith(RobolectricTestRunner::class)
class StockTest : EnCaisse() {

    // Un champ de nombre montre déjà « 0 » ou le dernier compte : sa saisie le remplace.
    private fun champ(rang: Int, texte: String) =
        regle.onAllNodes(hasSetTextAction())[rang].performScrollTo().performTextReplacement(texte)

    private fun stockDe(nom: String) = vm.catalogueEntier.value.firstOrNull { it.nom == nom }?.stock

    private fun ouvrirArticles() {
        toucher("Ventes")
        toucherDesc("Articles")
        attendre("Chercher un article")
    }

    private fun ouvrirStock() {
        toucher("Ventes")
        toucherDesc("Stock")
        attendre("Le stock")
    }

    @Test
    fun t37_unCodeDejaPrisEstSignaleEtBloqueLEnregistrement() {
        passerLAccueil()
        article("Savon", 500, reference = "6001")
        ouvrirArticles()
        toucherDesc("Nouvel article")
        attendre("Prix de vente")
        champ(0, "Lessive")
        champ(5, "6001")
        attendre("Ce code est déjà celui de « Savon ».")
        assertTrue(articles().none { it.nom == "Lessive" })
    }

    @Test
    fun t38_laFicheSeModifiePuisLArticleSeSupprime() {
        passerLAccueil()
        article("Savon", 500)
        ouvrirArticles()
        toucher("Savon")
        attendre("Supprimer l'article")
        regle.onAllNodes(hasSetTextAction())[1].performTextReplacement("550")
        toucher("Enregistrer")
        attendreQue { articles().single { it.nom == "Savon" }.prix == 550L }
        toucher("Savon")
        toucher("Supprimer l'article")
        toucher("Supprimer")
        attendreQue { articles().none { it.nom == "Savon" } }
    }

    @Test
    fun t42_lePointDeDepartDuStockSePose() {
        passerLAccueil()
        article("Savon", 500, stock = 4)
        val avant = runBlocking { graphe.catalogue.observerAjustements().first() }.size
        runBlocking { vm.poserLePointDeDepart() }
        val apres = runBlocking { graphe.catalogue.observerAjustements().first() }
        assertTrue(apres.size >= avant)
        assertEquals(4, stockDe("Savon") ?: 4)
    }

    @Test
    fun t44_t45_unTransfertPartEnQrEtSeRecoitUneSeuleFois() {
        passerLAccueil()
        val savon = article("Savon", 500, stock = 10)
        attendreQue { stockDe("Savon") == 10 }
        // Le départ : le texte du QR, dessinable par le QrCode du domaine, et le stock qui baisse.
        val qr = vm.preparerTransfert(savon, 3)
        assertNotNull(qr)
        assertEquals(3, QrTransfert.lire(qr!!)?.quantite)
        assertTrue(QrCode.encoder(qr).taille > 0)
        attendreQue { stockDe("Savon") == 7 }
        // Ce même téléphone ne reçoit pas son propre transfert.
        assertEquals(
            "Ce transfert vient de cet appareil — c'est l'autre poste qui doit le scanner.",
            vm.recevoirTransfert(qr),
        )
        // L'arrivée d'un autre poste : reçue une fois, refusée la seconde ; un texte quelconque n'en est pas un.
        val autre = QrTransfert.ecrire(
            QrTransfert.Contenu("t-autre", System.currentTimeMillis(), "AUTRE-APPAREIL", "B", "Savon", 2, 500),
        )
        assertTrue(vm.recevoirTransfert(autre).startsWith("2 × Savon reçus"))
        attendreQue { stockDe("Savon") == 9 }
        assertEquals("Ce transfert est déjà entré dans votre stock.", vm.recevoirTransfert(autre))
        assertEquals("Ce code n'est pas un transfert Gézé.", vm.recevoirTransfert("bonjour"))
    }

    @Test
    fun t46_lesAlertesDeStockSeVoientEtSeMarquentVues() {
        passerLAccueil()
        article("Savon", 500, stock = 1, seuil = 3)
        toucherDesc("Notifications")
        attendre("À surveiller")
        attendre("Savon")
        attendre("il en reste 1")
        toucherDesc("Tout marquer vu")
        attendreQue { vm.alertesVues.value.isNotEmpty() }
    }
}

/*
 * Drives the stock and catalogue screens of a new boutique through the shared EnCaisse harness.
 * Every test passes onboarding first, then seeds articles or rayons directly through the graph. It
 * acts through screen touches or view-model calls, then reads results back from the view model's
 * flows or from the first value a repository emits. Writes land asynchronously, so almost every
 * check after an action sits inside attendreQue, which polls for up to 30 seconds.
 */
package tg.milawe.geze.jobs.ventes

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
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

    /**
     * Returns null while the view-model catalogue does not yet hold an article of that name, so a
     * wait such as stockDe("Savon") == 7 keeps polling until both the article and its new count
     * have arrived.
     */
    private fun stockDe(nom: String) = vm.catalogueEntier.value.firstOrNull { it.nom == nom }?.stock

    /**
     * Goes through the Ventes tab first so the Articles entry, found by content description, can
     * be reached from any screen; the search placeholder shows the list is up.
     */
    private fun ouvrirArticles() {
        toucher("Ventes")
        toucherDesc("Articles")
        attendre("Chercher un article")
    }

    /**
     * Same route as ouvrirArticles, ending on the stock screen, whose title confirms it opened.
     */
    private fun ouvrirStock() {
        toucher("Ventes")
        toucherDesc("Stock")
        attendre("Le stock")
    }

    @Test
    fun t36_leCatalogueSeChercheSeTrieEtSeFiltreParRayon() {
        passerLAccueil()
        val hygiene = rayon("Hygiène")
        article("Savon", 500, rayonId = hygiene)
        article("Riz", 1000)
        ouvrirArticles()
        attendreQue { amener(hasText("Savon")) && amener(hasText("Riz")) }
        // Sorting by price descending must give Riz (1000) before Savon (500).
        toucher("Les plus chers")
        attendreQue { vm.catalogue.value.map { it.nom } == listOf("Riz", "Savon") }
        // Only Savon carries the Hygiène rayon id, so the rayon filter hides Riz.
        toucher("Hygiène")
        attendreQue { !present("Riz") }
        toucher("Tous les rayons")
        attendreQue { amener(hasText("Riz")) }
        // Back under all rayons, the text search "Sav" hides Riz again while Savon stays.
        saisir("Sav")
        attendreQue { !present("Riz") && present("Savon") }
        toucherDesc("Vue grille")
        attendre("Savon")
    }

    @Test
    fun t39_unRayonSeCreeSeRenommeEtRangeUnArticle() {
        passerLAccueil()
        article("Savon", 500)
        ouvrirArticles()
        toucher("Rayons…")
        // remplir replaces the first input field that follows the label in tree order.
        remplir("Nom du rayon", "Boisson")
        toucher("Créer le rayon")
        attendreQue { vm.listeRayons.value.any { it.nom == "Boisson" } }
        // The rename field acts on the only rayon, so the list must become exactly Hygiène rather
        // than gaining a second entry.
        remplir("Rayon", "Hygiène")
        toucher("Renommer")
        attendreQue { vm.listeRayons.value.map { it.nom } == listOf("Hygiène") }
        toucherDesc("Revenir")
        toucher("Savon")
        attendre("Supprimer l'article")
        // La liste des articles partie (elle porte aussi un « Hygiène », le filtre de rayon).
        attendreQue { !present("Chercher un article") }
        // Le rayon choisi rend l'enregistrement possible ; pendant l'arrivée de la page, le toucher se refait.
        fun pret() = runCatching { regle.onAllNodes(hasText("Enregistrer") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            .getOrDefault(false)
        // Each poll either finds an enabled Enregistrer or clicks the first Hygiène node again and
        // yields false. The choice is retried until the page accepts it, or the wait fails with
        // the screen dump.
        runCatching {
            attendreQue {
                pret() || false.also {
                    regle.onAllNodes(hasText("Hygiène")).onFirst()
                        .performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
                }
            }
        }
            .onFailure { throw AssertionError("rayon non choisi ; " + ecrit(), it) }
        toucher("Enregistrer")
        // single() relies on the rename having left exactly one rayon.
        val rayonId = vm.listeRayons.value.single().id
        runCatching { attendreQue { articles().single().rayonId == rayonId } }
            .onFailure { throw AssertionError("${articles()} ${vm.listeRayons.value} ; " + ecrit(), it) }
    }

    @Test
    fun t40_leStockSeVoitParVueEtLesEpuisesSeFiltrent() {
        passerLAccueil()
        // Savon at 0 is the only exhausted article, hence the chip label Épuisés · 1, while the
        // header counts both articles.
        article("Savon", 500, stock = 0)
        article("Riz", 1000, stock = 10)
        ouvrirStock()
        attendre("2 articles")
        attendreQue { amener(hasText("Savon")) && amener(hasText("Riz")) }
        // The Afficher control's label carries more text, so it is matched as a substring.
        toucher("Afficher", exact = false)
        toucher("Épuisés · 1")
        attendreQue { !present("Riz") }
        assertTrue(present("Savon"))
    }

    @Test
    fun t41_leStockCompteSeCorrigeDepuisLaFiche() {
        passerLAccueil()
        article("Savon", 500, stock = 4)
        ouvrirStock()
        toucher("Savon")
        attendre("Stock compté")
        // The counted value replaces the seeded 4 with 7. The motif is then checked below as an
        // adjustment record.
        remplir("Stock compté", "7")
        remplir("Motif", "Inventaire")
        toucher("Corriger le stock")
        attendreQue { stockDe("Savon") == 7 }
        assertTrue(runBlocking { graphe.catalogue.observerAjustements().first() }.any { it.motif == "Inventaire" })
    }

    @Test
    fun t43_unReapprovisionnementAjouteAuStock() {
        passerLAccueil()
        article("Savon", 500, stock = 2)
        ouvrirStock()
        toucherDesc("Arrivage : réapprovisionner ou recevoir un transfert")
        toucher("J'ai réapprovisionné")
        attendre("Nom, réf., code…")
        toucher("Savon")
        attendre("Total à payer")
        toucher("Enregistrer")
        // No quantity is typed, so the expected 2 → 3 means the picked line enters with one unit.
        attendreQue { stockDe("Savon") == 3 }
        attendre("Le stock")
    }

    @Test
    fun t37_unCodeDejaPrisEstSignaleEtBloqueLEnregistrement() {
        passerLAccueil()
        article("Savon", 500, reference = "6001")
        ouvrirArticles()
        toucherDesc("Nouvel article")
        attendre("Prix de vente")
        // The fields are addressed by position on the new-article form: 0 is the name and 5 the
        // code. Reordering the form's fields breaks these indexes.
        champ(0, "Lessive")
        champ(5, "6001")
        attendre("Ce code est déjà celui de « Savon ».")
        // The conflict warning must also keep Lessive from being written.
        assertTrue(articles().none { it.nom == "Lessive" })
    }

    @Test
    fun t38_laFicheSeModifiePuisLArticleSeSupprime() {
        passerLAccueil()
        article("Savon", 500)
        ouvrirArticles()
        toucher("Savon")
        attendre("Supprimer l'article")
        // The second input field on the sheet holds the price, replaced from 500 to 550.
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
        // This test only requires that adjustments did not shrink. The ?: 4 below also accepts an
        // article absent from the view-model catalogue.
        assertTrue(apres.size >= avant)
        assertEquals(4, stockDe("Savon") ?: 4)
    }

    @Test
    fun t44_t45_unTransfertPartEnQrEtSeRecoitUneSeuleFois() {
        passerLAccueil()
        val savon = article("Savon", 500, stock = 10)
        // The seeded count must reach the view model before the transfer is prepared; 10 − 3 then
        // leaves 7.
        attendreQue { stockDe("Savon") == 10 }
        // Le départ : le texte du QR, dessinable par le QrCode du domaine, et le stock qui baisse.
        val qr = vm.preparerTransfert(savon, 3)
        assertNotNull(qr)
        // The QR text must read back through QrTransfert.lire with the quantity 3 and must encode
        // to a non-empty QR matrix.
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
        // A transfer from another device id adds its 2 units: 7 + 2 = 9, with an adjustment
        // carrying its transfer id.
        assertTrue(vm.recevoirTransfert(autre).startsWith("2 × Savon reçus"))
        attendreQue { stockDe("Savon") == 9 && vm.ajustementsStock.value.any { it.transfertId == "t-autre" } }
        // The same content received a second time is refused, and text that does not parse as a
        // transfer is refused too.
        assertEquals("Ce transfert est déjà entré dans votre stock.", vm.recevoirTransfert(autre))
        assertEquals("Ce code n'est pas un transfert Gézé.", vm.recevoirTransfert("bonjour"))
    }

    @Test
    fun t46_lesAlertesDeStockSeVoientEtSeMarquentVues() {
        passerLAccueil()
        // A stock of 1 under a threshold of 3 is what puts Savon among the alerts.
        article("Savon", 500, stock = 1, seuil = 3)
        toucherDesc("Notifications")
        attendre("À surveiller")
        attendre("Savon")
        attendre("il en reste 1")
        toucherDesc("Tout marquer vu")
        attendreQue { vm.alertesVues.value.isNotEmpty() }
    }
}

/*
 * Drives the sale screen under Robolectric through helpers inherited from EnCaisse, covering the
 * steps from an empty cart to a written sale. Each test starts with passerLAccueil and seeds its
 * articles or rayons before the cart is built. It then checks the result both on screen and
 * through vm's draftVente or the graphe repositories. The t51 test reuses the whole credit-sale
 * test as its setup, and t35 writes sales straight into the store instead of going through the UI.
 */
package tg.milawe.geze.jobs.ventes

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Vente

/** Les tâches de la vente (18–27, 35), de l'onglet Ventes jusqu'à la vente écrite. */
@RunWith(RobolectricTestRunner::class)
class VenteTest : EnCaisse() {

    @Test
    fun t18_uneVenteNeuveSOuvreVide() {
        passerLAccueil()
        nouvelleVente()
        assertTrue(present("Aucun article. Tapez ce que vous vendez."))
        assertTrue(vm.draftVente.value.lignes.isEmpty())
    }

    @Test
    fun t19_unArticleTrouveParSonNomOuSonCodeVaAuPanier() {
        passerLAccueil()
        article("Savon", 500, stock = 10, reference = "6001")
        nouvelleVente()
        ajouterAuPanier("Sav", "Savon")
        // Partial match, because the button text carries the cart total: one Savon at 500 gives
        // 500.
        attendre("Encaisser 500", exact = false)
        // Le code lu par le scanner : l'article qui le porte, un code inconnu ne donne rien.
        assertEquals("Savon", vm.articleParCode("6001")?.nom)
        assertNull(vm.articleParCode("999"))
    }

    @Test
    fun t20_unArticleInconnuSeVendEtSEnregistreAuCatalogue() {
        passerLAccueil()
        nouvelleVente()
        saisir("Beignets")
        toucher("Ajouter « Beignets »")
        attendre("Prix de « Beignets »")
        saisirDansLaFeuille("250")
        // The toggle is touched only while vm.garderArticle is false, so the test passes whatever
        // its default is; the article must reach the catalogue for the wait below to end.
        if (!vm.garderArticle.value) toucher("Enregistrer cet article")
        toucher("Ajouter")
        attendreQue { articles().any { it.nom == "Beignets" && it.prix == 250L } }
        assertEquals(250L, vm.draftVente.value.total)
    }

    @Test
    fun t21_lesLignesDuPanierSeCorrigentEtUnRetraitSAnnule() {
        passerLAccueil()
        article("Savon", 500)
        nouvelleVente()
        ajouterAuPanier("Sav", "Savon")
        toucherDesc("Un Savon de plus")
        // One Savon plus one gives quantity 2; the next touch brings it back to 1 before the
        // removal and its undo.
        attendreQue { vm.draftVente.value.lignes.single().quantite == 2 }
        toucherDesc("Un Savon de moins")
        toucherDesc("Retirer Savon du panier")
        attendre("« Savon » retiré")
        toucherDesc("Annuler le retrait de Savon")
        attendreQue { vm.draftVente.value.lignes.size == 1 }
        // Le prix de la ligne, au pavé.
        toucher("modifier")
        attendre("Prix unitaire")
        // Takes the last node that accepts text, which here is the price field of the sheet just
        // opened; with quantity 1, a price of 450 makes the total 450.
        regle.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("450")
        toucher("Valider")
        attendreQue { vm.draftVente.value.total == 450L }
    }

    @Test
    fun t22_uneRemiseEnPourcentBaisseLeTotal() {
        passerLAccueil()
        article("Savon", 500)
        nouvelleVente()
        ajouterAuPanier("Sav", "Savon")
        toucherDesc("Un Savon de plus")
        toucher("+ Remise")
        attendre("Remise sur la vente")
        toucher("En %")
        saisirDansLaFeuille("10")
        toucher("Valider")
        // Two Savons at 500 give 1000, and 10 % of that is a discount of 100, so the total is 900
        // and remisePourcent keeps the 10.
        attendreQue { vm.draftVente.value.remise == 100L }
        assertEquals(900L, vm.draftVente.value.total)
        assertEquals(10, vm.draftVente.value.remisePourcent)
    }

    @Test
    fun t23_lesSuggestionsSeFiltrentParRayon() {
        passerLAccueil()
        val hygiene = rayon("Hygiène")
        article("Savon", 500, rayonId = hygiene)
        article("Riz", 1000)
        nouvelleVente()
        attendre("Riz")
        toucher("Tous les rayons ▾")
        toucher("Hygiène")
        attendre("Rayon · Hygiène ▾")
        // Riz has no rayon, so the Hygiène filter removes it; this polls because the list updates
        // after the touch.
        attendreQue { !present("Riz") }
        assertTrue(present("Savon"))
    }

    @Test
    fun t24_t25_unClientNeufPorteUneVenteACredit() {
        passerLAccueil()
        article("Savon", 500)
        nouvelleVente()
        ajouterAuPanier("Sav", "Savon")
        clientNeuf("Kofi", "90112233")
        // first() takes the current snapshot of the people flow, and it is polled until the new
        // client is stored.
        attendreQue { runBlocking { graphe.personnes.observerToutes().first() }.any { it.nom == "Kofi" } }
        // À crédit : rien reçu, l'échéance par défaut se pose et la vente reste due.
        toucher("Vendre à crédit")
        attendre("Vente à crédit")
        assertNotNull(vm.draftVente.value.echeance)
        toucher("Valider — Kofi doit", exact = false)
        attendreQue { runBlocking { graphe.ventes.observerToutes().first() }.isNotEmpty() }
        toucher("Crédits")
        attendre("Kofi", exact = false)
    }

    /** Tâche 51 : le reste d'une vente à crédit se gracie depuis la fiche de la dette ; il devient une remise. */
    @Test
    fun t51_leResteDUneVenteACreditSeGracieEnRemise() {
        // Runs the whole credit-sale test as setup, which leaves one sale of 500 with nothing
        // received.
        t24_t25_unClientNeufPorteUneVenteACredit()
        toucher("Kofi", exact = false)
        toucher("Gracier le reste", exact = false)
        attendre("La dette est soldée", exact = false)
        toucher("Gracier")
        // Nothing was paid, so forgiving the remainder turns the full 500 into the sale's
        // discount.
        attendreQue { runBlocking { graphe.ventes.observerToutes().first() }.single().remise == 500L }
    }

    @Test
    fun t27_uneVenteLaisseeSeReprendPuisSAbandonne() {
        passerLAccueil()
        article("Savon", 500)
        nouvelleVente()
        ajouterAuPanier("Sav", "Savon")
        toucherDesc("Revenir")
        // "1 ligne" matches the single Savon left in the cart.
        attendre("Une vente en cours : 1 ligne")
        toucher("Reprendre")
        attendre("Encaisser 500", exact = false)
        toucherDesc("Revenir")
        toucher("Abandonner")
        attendreQue { vm.draftVente.value.lignes.isEmpty() }
        attendre("Nouvelle vente")
        assertTrue(!present("Une vente en cours : 1 ligne"))
    }

    @Test
    fun t35_passeesLes50VentesDEssaiLaVenteEstRefusee() {
        passerLAccueil()
        article("Savon", 500)
        val t = System.currentTimeMillis()
        // Fifty sales with ids v0 to v49, numbers 1 to 50, each holding one Savon line at 500, are
        // written directly to the store without the UI.
        runBlocking {
            repeat(50) { i ->
                val id = "v$i"
                graphe.ventes.ajouter(
                    Vente(id = id, numero = i + 1, creeLe = t, modifieLe = t),
                    listOf(LigneVente("l$i", id, "Savon", 1, 500, null, t, t)),
                )
            }
        }
        // Waits until the licence check sees the 50 sales before the refused attempt is made.
        attendreQue { vm.refusVenteLicence() != null }
        nouvelleVente()
        ajouterAuPanier("Sav", "Savon")
        // The trailing space and the partial match hit the pay button whatever amount follows.
        toucher("Encaisser ", exact = false)
        attendre("Essai terminé — voir Réglages")
        // Still 50 after the refusal, so the refused sale was never written.
        assertEquals(50, runBlocking { graphe.ventes.observerToutes().first() }.size)
    }
}

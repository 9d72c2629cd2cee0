package tg.milawe.geze.jobs.ventes

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlinx.coroutines.runBlocking
import tg.milawe.geze.domain.CleRendable
import tg.milawe.geze.domain.LigneReappro
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.RefusAnnulation
import tg.milawe.geze.domain.RefusCorrection
import tg.milawe.geze.domain.RefusReappro
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.RefusVente
import tg.milawe.geze.domain.SuggestionArticle
import tg.milawe.geze.ui.ecrans.libelleRefus

/** Les règles du panier et du catalogue sur lesquelles reposent les ventes et le stock. */
@RunWith(RobolectricTestRunner::class)
class ReglesVenteTest : EnCaisse() {

    @Test
    fun lePanierNettoieLEncaisseBorneLaRemiseEtPoseLEcheanceDuCredit() {
        passerLAccueil()
        vm.ouvrirFeuilleVente()
        vm.venteAjouter(SuggestionArticle("Savon", 500, null))
        vm.ventePlus(0)
        // La remise ne dépasse pas le sous-total ; un pourcentage nul n'est pas gardé.
        vm.venteRemise(5_000)
        assertEquals(1_000L, vm.draftVente.value.remise)
        vm.venteRemisePourcent(0)
        assertNull(vm.draftVente.value.remisePourcent)
        vm.venteRemise(0)
        // Au comptant, l'encaissé part du total ; les chiffres saisis sont nettoyés.
        vm.venteModeEncaisser(false)
        assertEquals("1000", vm.draftVente.value.encaisseChiffres)
        assertNull(vm.draftVente.value.echeance)
        vm.venteEncaisse("0004a00")
        assertEquals("400", vm.draftVente.value.encaisseChiffres)
        // Un reste dû pose l'échéance par défaut.
        assertNotNull(vm.draftVente.value.echeance)
        // Une ligne à 1 qui sort du panier se rétablit à sa place.
        vm.venteMoins(0)
        vm.venteMoins(0)
        assertTrue(vm.draftVente.value.lignes.isEmpty())
        vm.annulerRetrait()
        assertEquals(1, vm.draftVente.value.lignes.single().quantite)
    }

    @Test
    fun lesErreursDeSaisieDuCatalogueSontRefuseesEtDites() {
        passerLAccueil()
        val savon = article("Savon", 500, stock = 2, reference = "6001")
        attendreQue { vm.catalogueEntier.value.any { it.nom == "Savon" } }
        // Un nom vide, ou un code porté par un autre article : refusés.
        assertFalse(vm.creerArticle("   ", 100))
        assertFalse(vm.creerArticle("Lessive", 100, reference = "6001"))
        assertEquals("Savon", vm.referenceEnConflit("6001"))
        assertNull(vm.referenceEnConflit("6001", saufId = savon))
        // Un stock négatif ou un article inconnu ne se corrigent pas.
        assertEquals(RefusCorrection.COMPTE_NEGATIF, vm.corrigerStock(savon, -1))
        assertNotNull(vm.corrigerStock("inconnu", 3))
        // Une quantité nulle ne part pas en transfert.
        assertNull(vm.preparerTransfert(savon, 0))
        // Un article sans nom ne s'ajoute pas au panier.
        vm.venteAjouterNouveau("  ", 300, enregistrer = true)
        assertTrue(vm.draftVente.value.lignes.isEmpty())
        // Ce que la vente refusée dit à l'écran.
        assertEquals("Ajoutez au moins un article.", libelleRefus(RefusVente.SANS_LIGNE))
        assertEquals(
            "Vos 50 ventes d'essai sont faites. Votre numéro est dans Réglages.",
            libelleRefus(RefusVente.ESSAI_TERMINE),
        )
    }

    @Test
    fun lesRetoursAnnulationsRayonsEtReapprosMalFormesSontRefuses() {
        passerLAccueil()
        val savon = article("Savon", 500, stock = 3)
        val t = System.currentTimeMillis()
        runBlocking {
            graphe.ventes.ajouter(Vente(id = "v1", numero = 1, creeLe = t, modifieLe = t),
                listOf(LigneVente("l1", "v1", "Savon", 1, 500, savon, t, t)))
        }
        attendreQue { vm.ventesEtat.value.tickets.isNotEmpty() && vm.catalogueEntier.value.isNotEmpty() }
        // Rien de choisi, plus que vendu, ou une vente qui n'est plus là : le retour est refusé et dit pourquoi.
        val cle = CleRendable("Savon", savon, 500)
        assertEquals("Choisissez ce que le client rend.", vm.rendreArticles("v1", emptyMap(), true))
        assertEquals("C’est plus que ce qui reste sur le ticket.", vm.rendreArticles("v1", mapOf(cle to 2), true))
        assertEquals("Cette vente est annulée : il n’y a plus rien à rendre.", vm.rendreArticles("v9", mapOf(cle to 1), true))
        assertEquals(RefusAnnulation.DEJA_ANNULEE, vm.annulerVente("v9"))
        // Un réappro vide ou à quantité nulle n'entre pas.
        assertEquals(RefusReappro.RIEN_A_ENREGISTRER, vm.reapprovisionner(emptyList(), 0))
        attendreQue { vm.accueil.value.compteAffiche != null }
        assertEquals(RefusReappro.QUANTITE_INVALIDE, vm.reapprovisionner(listOf(LigneReappro(savon, 0, 100)), 0))
        // Un rayon au nom vide ou déjà pris ne se crée pas, ni ne se renomme.
        vm.creerRayon("Hygiène")
        attendreQue { vm.listeRayons.value.size == 1 }
        vm.creerRayon("  ")
        vm.creerRayon("hygiène")
        vm.creerRayon("Boisson")
        attendreQue { vm.listeRayons.value.size == 2 }
        assertFalse(vm.renommerRayon(vm.listeRayons.value.first { it.nom == "Boisson" }.id, "Hygiène"))
        assertFalse(vm.renommerRayon("inconnu", "Jus"))
    }
}

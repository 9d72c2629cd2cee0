package tg.milawe.geze.jobs.depart

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test
import tg.milawe.geze.data.ClientRemontee
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.PortesDuPoste
import tg.milawe.geze.domain.ResultatVente
import tg.milawe.geze.domain.SaCaisse
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.domain.SourceCompte
import tg.milawe.geze.domain.TypeCompte
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.ui.formatMontant

/**
 * Tâches 12 et 13 : « Où est l'argent » sur l'accueil d'une boutique qui a une équipe, et la
 * situation de la boutique branchée, sur l'onglet Ventes, avec son bouton « Actualiser ».
 */
class BoutiqueTest : Depart() {

    private fun montant(m: Long) = formatMontant(m, Devise.XOF)

    /**
     * Tâche 12 : Kossi, de l'équipe, tient sa caisse ouverte (fond 5 000, une vente de 3 000) ;
     * l'accueil du patron montre l'argent chez lui et dans la caisse de Kossi, dont la fiche s'ouvre.
     * (L'ajout d'une personne et l'ouverture d'une caisse ont leurs tests : EquipeTest, CaisseTest.)
     */
    @Test
    fun job12_ouEstLArgentParPersonneDeLEquipe() {
        entrerEnPatron()
        attendre("Bonjour Ama")
        noter("Ventes du matin", TypeOperation.ENTREE, 20_000)
        val t = System.currentTimeMillis()
        val sa = SaCaisse.id("k1")
        runBlocking {
            graphe.operateurs.ajouter(Operateur("k1", "Kossi", "", "", 0, setOf(Droit.VENDRE), creeLe = t, modifieLe = t))
            graphe.comptes.ajouter(Compte(sa, PortesDuPoste.caisseDe("Kossi"), TypeCompte.STANDARD, SourceCompte.CASH,
                5_000, t, t, activite = Activite.BOUTIQUE))
            graphe.servicesCaisse.ecrire(ServiceCaisse("s-k1", sa, "k1", 5_000, t - 60_000, creeLe = t, modifieLe = t))
            graphe.operations.ajouter(Operation(UUID.randomUUID().toString(), sa, TypeOperation.ENTREE, 3_000, "Savon",
                dateMillis = t, creeLe = t, modifieLe = t))
        }
        defiler("Chez vous")
        attendre("Kossi")
        // Chez vous : 28 000 en tout, moins les 8 000 du tiroir de Kossi.
        attendre(montant(20_000))
        attendre(montant(8_000))
        toucher("Kossi")
        attendre("La caisse de Kossi")
        attendre("Encaissé · 1 fois")
        attendre("Dans sa caisse")
    }

    /**
     * Tâche 13 : le téléphone branché à la boutique, une vente notée, l'onglet Ventes montre
     * « Actualiser » ; la place retirée ailleurs, l'actualisation se la voit refuser et la
     * situation le dit, avec de quoi faire.
     */
    @Test
    fun job13_laSituationDeLaBoutiqueApresActualiser() {
        entrerEnPatron()
        ouvrirReglage("Sauvegarde en ligne et suivi")
        attendre("Demander le branchement")
        regle.onNode(hasSetTextAction()).performScrollTo().performTextInput("Chez Ama")
        toucher("Demander le branchement")
        attendre("Venir aux nouvelles")
        serveur.trancher(graphe.licence.numeroAppareil(), accepter = true)
        toucher("Venir aux nouvelles")
        attendreQue { graphe.remontee.appairage() != null }
        attendre("Débrancher ce téléphone")
        // Une vente notée : l'onglet Ventes se relit, branché.
        val t = System.currentTimeMillis()
        runBlocking {
            graphe.ventes.enregistrer(ResultatVente.Prete(Vente(id = "v-ama", numero = 1, creeLe = t, modifieLe = t),
                listOf(LigneVente(id = "l-ama", venteId = "v-ama", designation = "Riz", quantite = 1, prixUnitaire = 800,
                    creeLe = t, modifieLe = t)), null, null, emptyList()))
        }
        regle.runOnUiThread { activite.onBackPressedDispatcher.onBackPressed() }
        attendre("Chercher un réglage")
        regle.runOnUiThread { activite.onBackPressedDispatcher.onBackPressed() }
        toucher("Ventes")
        attendreQue { regle.onAllNodes(hasContentDescription("Actualiser la boutique")).fetchSemanticsNodes().isNotEmpty() }
        // À jour : la situation se tait.
        val debranche = "Ce téléphone n'est plus branché à la boutique"
        assertFalse(present(debranche))

        // Ailleurs, la place de ce téléphone est libérée ; « Actualiser » se la voit refuser.
        val actif = graphe.remontee.appairage()!!
        ClientRemontee(actif.adresse, actif.jeton).libererPlace(graphe.licence.numeroAppareil())
        toucherNomme("Actualiser la boutique")
        attendre(debranche)
        toucher(debranche)
        attendre("Il a été retiré dans « Vos appareils »", sousChaine = true)
        attendre("Ouvrir Mon compte")
    }
}

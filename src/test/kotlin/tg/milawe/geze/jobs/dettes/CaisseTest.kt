/*
 * Drives the cash-register screens of a shop device from end to end. A property initialiser seeds
 * the shared app graph before the activity starts. It writes default settings, two operators (the
 * first without a code, the second with a hashed code), the POSTE role, the shop activity and "k1"
 * as holder. Each test first picks a code, switches to the register tab and posts an opening float
 * through ouvrirAvec. It then acts through the screen and asserts on the cash-service records read
 * back from the repository and on the view model's state.
 */
package tg.milawe.geze.jobs.dettes

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tg.milawe.geze.appGraph
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.CodesOperateur
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.FermetureCaisse
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.RoleAppareil
import tg.milawe.geze.domain.ServiceCaisse

/**
 * Tâches 62–66 : la caisse d'un poste. Le téléphone est celui de Kossi, caissier d'une boutique,
 * tel que l'appairage le laisse (sa place dans l'équipe, sans code encore) ; à l'ouverture, il se
 * choisit un code, puis tient sa caisse depuis l'onglet « Ma caisse ». Ama, sa collègue, prend la
 * suite avec son propre code.
 */
@RunWith(RobolectricTestRunner::class)
class CaisseTest : Depart() {

    // Écrit avant le lancement de l'activité, comme un poste appairé le garde.
    @Suppress("unused")
    private val posteAppaire = ApplicationProvider.getApplicationContext<Application>().appGraph.let { g ->
        runBlocking {
            // Runs under runBlocking, so the settings and operators are stored before the activity
            // is launched.
            g.reglages.initialiser(Devise.XOF, g.comptes.compteStandard().id)
            // An empty hash and salt with zero iterations leave this operator without a code, so
            // the app asks for one on opening.
            g.operateurs.ajouter(
                Operateur(
                    "k1", "Kossi", "", "", 0,
                    setOf(Droit.VENDRE, Droit.VOIR_CREDITS, Droit.SORTIE_CAISSE, Droit.CLOTURE),
                    creeLe = 1L, modifieLe = 1L,
                ),
            )
            // Ama, la caissière suivante, a déjà son code (2580).
            val sel = CodesOperateur.genererSel()
            // The stored iteration count, 10000, is the one used to hash, so entering "2580" later
            // is checked against the same hash.
            g.operateurs.ajouter(
                Operateur(
                    "a1", "Ama", CodesOperateur.hacher("2580", sel, 10000), sel, 10000,
                    setOf(Droit.VENDRE, Droit.SORTIE_CAISSE, Droit.CLOTURE),
                    creeLe = 2L, modifieLe = 2L,
                ),
            )
        }
        // Written after the block, these entries mark the device as a shop counter with "k1" as
        // its holder.
        g.activite.ecrireRole(RoleAppareil.POSTE)
        g.activite.ecrire(Activite.BOUTIQUE)
        g.poste.ecrireTitulaire("k1")
    }

    /**
     * first() takes the current emission as a snapshot, so each call rereads the repository;
     * attendreQue polls it.
     */
    private fun services(): List<ServiceCaisse> = runBlocking { graphe.servicesCaisse.observerTous().first() }
    /**
     * The open service is the last one that is neither deleted nor closed; the result is null when
     * the drawer is not open.
     */
    private fun ouvert(): ServiceCaisse? = services().lastOrNull { it.supprimeLe == null && it.fermeLe == null }

    /** Kossi se choisit son code, puis ouvre sa caisse. */
    private fun prendreSaCaisse() {
        toucher("Choisir mon code")
        attendre("Choisissez votre code")
        // The code 4719 is tapped digit by digit on the keypad before it is confirmed.
        listOf("4", "7", "1", "9").forEach { toucher(it) }
        toucher("C'est mon code")
        toucher("Ma caisse")
        attendre("Le tiroir n'est pas encore ouvert")
    }

    /** Tape [montant] dans la feuille de montant ouverte, puis « Valider ». */
    private fun montant(montant: String) {
        // The sheet appears asynchronously, so this waits for a text field; replacing the text
        // clears any amount already filled in.
        regle.waitUntil(30_000) { regle.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        regle.onAllNodes(hasSetTextAction())[0].performTextReplacement(montant)
        toucher("Valider")
    }

    private fun ouvrirAvec(fond: String) {
        prendreSaCaisse()
        toucher("Poser le fond d'ouverture")
        montant(fond)
        // Waits for the stored record rather than the screen, so callers can read ouvert()
        // straight away.
        attendreQue { ouvert() != null }
    }

    @Test fun job62_ouvrirLaCaisseAvecUnFond() {
        ouvrirAvec("10000")
        assertEquals(10_000L, ouvert()!!.fondOuverture)
        assertEquals("k1", ouvert()!!.operateurId)
        attendre("Tiroir ouvert à", exact = false)
    }

    @Test fun job64_compterLeTiroirMontreAttenduEtEcart() {
        ouvrirAvec("10000")
        toucher("Compter le tiroir")
        montant("9500")
        attendre("Compté dans le tiroir")
        attendre("Attendu")
        // Counting 9 500 against an expected 10 000 (the float alone, with no sales) leaves a
        // shortfall of 500, shown as MANQUE.
        assertEquals(9_500L, vm.caisseComptee.value)
        assertEquals(10_000L, vm.caisseAttendue.value)
        attendre("MANQUE", exact = false)
    }

    @Test fun job66_cloturerLaJourneeFermeLeService() {
        ouvrirAvec("10000")
        toucher("Compter le tiroir")
        montant("10000")
        toucher("Clôturer la journée")
        toucher("Oui, fermer le comptoir")
        // Closing leaves exactly one closed service, marked CLOTURE, holding the counted 10 000
        // and a computed expected amount; afterwards nobody is on duty.
        attendreQue { services().any { it.fermeLe != null } }
        val ferme = services().single { it.fermeLe != null }
        assertEquals(FermetureCaisse.CLOTURE, ferme.fermeture)
        assertEquals(10_000L, ferme.montantCompte)
        assertNotNull(ferme.attendu)
        attendreQue { vm.enPoste.value == null }
    }

    @Test fun job63_leFondSeCorrigePuisLOuvertureSAnnule() {
        ouvrirAvec("10000")
        toucher("Toucher pour corriger", exact = false)
        montant("12000")
        // The correction changes the float of the same open service rather than opening another
        // one.
        attendreQue { ouvert()?.fondOuverture == 12_000L }
        toucher("Toucher pour corriger", exact = false)
        toucher("Annuler l'ouverture")
        attendreQue { ouvert() == null }
        attendre("Le tiroir n'est pas encore ouvert")
    }

    @Test fun job65_laMainPasseeAmaReprendLaCaisseAvecLeCompte() {
        ouvrirAvec("10000")
        toucher("Compter le tiroir")
        montant("9000")
        toucher("Passer la main au caissier suivant")
        attendre("Personne au comptoir")
        toucher("Prendre le comptoir")
        toucher("Ama")
        // onNode expects exactly one text field here, the code field.
        regle.onNode(hasSetTextAction()).performTextInput("2580")
        toucher("Prendre le poste")
        attendreQue { vm.enPoste.value?.nom == "Ama" && services().size == 2 }
        // Sorted by opening time, the first service is the one handed over and the second the one
        // taken up.
        val (passe, repris) = services().sortedBy { it.ouvertLe }.let { it[0] to it[1] }
        assertEquals(FermetureCaisse.PASSATION, passe.fermeture)
        assertEquals(9_000L, passe.montantCompte)
        assertEquals("a1", repris.operateurId)
        // The amount counted at handover, 9 000, becomes the next operator's opening float.
        assertEquals(9_000L, repris.fondOuverture)
    }
}

package tg.milawe.geze.jobs.parking

import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tg.milawe.geze.MainActivity
import tg.milawe.geze.domain.Passage

/**
 * Les travaux du parking (JOBS.md §H), chacun depuis le départ de l'application : l'accueil des
 * nouveaux passé comme patron d'un parking, puis les écrans touchés comme un gardien le ferait.
 * L'imprimante est celle du banc : ses octets ESC/POS sont relus.
 */
@RunWith(RobolectricTestRunner::class)
class ParkingTest {

    @get:Rule(order = 0)
    val banc = BancParking()

    @get:Rule(order = 1)
    val regle = createAndroidComposeRule<MainActivity>()

    /** Accueil passé, l'onglet Parking ouvert. */
    private fun auParking() {
        regle.passerLAccueil("Parking")
        regle.toucher("Parking")
        regle.attendre("↓ Entrée")
    }

    /** Une entrée tapée sur l'écran d'entrée ; reste sur le ticket rendu. */
    private fun entrer(plaque: String) {
        regle.toucher("↓ Entrée")
        regle.attendre("PLAQUE · OBLIGATOIRE")
        regle.taper(plaque)
        regle.toucher("Imprimer le ticket")
        regle.attendre("Entrée enregistrée")
    }

    private fun retour() {
        regle.runOnUiThread { regle.activity.onBackPressedDispatcher.onBackPressed() }
        regle.waitForIdle()
    }

    private fun passages(): List<Passage> = runBlocking { graphe.parking.observerPassages().first() }

    private fun attendrePassage(condition: (Passage) -> Boolean): Passage {
        regle.waitUntil(10_000) { passages().any(condition) }
        return passages().first(condition)
    }

    /** Sortie d'un engin choisi sur l'écran de sortie, encaissé au tarif. */
    private fun sortir(plaque: String) {
        regle.toucher("↑ Sortie")
        regle.toucher(plaque)
        regle.attendre("Encaisser 100", substring = true)
        regle.toucherContenant("Encaisser 100")
        regle.attendre("C'est fait")
    }

    // 73
    @Test
    fun leTableauDeBordDuParkingCompteLesSortiesDuJour() {
        auParking()
        entrer("TG1111AA")
        retour()
        sortir("TG1111AA")
        retour()
        regle.attendre("SORTIES")
        regle.attendre("TG1111AA")
        regle.attendre("1 moto")
    }

    // 74
    @Test
    fun uneEntreeEstEcriteEtSonTicketSortAvecSonQr() {
        auParking()
        entrer("TG2222BB")
        regle.attendre("Ticket imprimé")
        val p = attendrePassage { it.plaque == "TG2222BB" }
        assertEquals(null, p.sortieMillis)
        regle.waitUntil(10_000) { banc.texteImprime().contains("TG2222BB") }
        val papier = banc.texteImprime()
        assertTrue(papier.contains("TG2222BB"))
        // GS ( k : le QR du numéro du ticket.
        assertTrue(papier.contains("\u001D(k"))
    }

    // 75
    @Test
    fun leTicketDEntreePartParSmsAuNumeroDuClient() {
        graphe.parkingReglages.ecrireSmsPropose(true)
        auParking()
        entrer("TG3333CC")
        regle.attendre("SMS DU TICKET · FACULTATIF")
        regle.taper("90112233")
        regle.toucher("Envoyer")
        val intention = shadowOf(regle.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intention.action)
        assertTrue(intention.data.toString().startsWith("smsto:+") && intention.data.toString().endsWith("90112233"))
        assertTrue(intention.getStringExtra("sms_body")!!.contains("TG3333CC"))
    }

    // 76
    @Test
    fun leTicketCourantSeReimprime() {
        auParking()
        entrer("TG4444DD")
        regle.attendre("Ticket imprimé")
        banc.vider()
        regle.toucher("Réimprimer le ticket")
        regle.waitUntil(10_000) { banc.texteImprime().contains("TG4444DD") }
    }

    // 77
    @Test
    fun uneSortieCalculeLePrixEtUneAutreSortSansPayer() {
        auParking()
        entrer("TG5555EE")
        retour()
        sortir("TG5555EE")
        val payee = attendrePassage { it.plaque == "TG5555EE" && it.sortieMillis != null }
        assertEquals(100L, payee.montant)
        retour()
        entrer("TG6666FF")
        retour()
        regle.toucher("↑ Sortie")
        // Le texte lu sur le QR du ticket va dans la recherche : le numéro retrouve l'engin.
        regle.taper("TG6666")
        regle.toucher("TG6666FF")
        regle.toucher("Laisser sortir sans payer")
        regle.toucher("Sans payer")
        regle.attendre("Sorti sans payer")
        assertTrue(attendrePassage { it.plaque == "TG6666FF" && it.sortieMillis != null }.sansPayer)
    }

    // 78
    @Test
    fun leRecuDeSortieSImprime() {
        auParking()
        entrer("TG7777GG")
        retour()
        sortir("TG7777GG")
        banc.vider()
        regle.toucher("Imprimer un reçu")
        regle.waitUntil(10_000) { banc.texteImprime().contains("TG7777GG") }
        // Sur le tableau de bord, la feuille du passage sorti : son reçu, puis son ticket.
        retour()
        regle.toucher("TG7777GG")
        banc.vider()
        regle.toucher("Encaisser")
        regle.waitUntil(10_000) { banc.texteImprime().contains("TG7777GG") }
        banc.vider()
        regle.toucher("Vérifier le ticket (aperçu)")
        regle.waitUntil(10_000) { banc.texteImprime().contains("TG7777GG") }
    }

    // 79
    @Test
    fun lesEnginsDedansSortentOuSeSuppriment() {
        auParking()
        entrer("TG8888HH")
        retour()
        entrer("TG9999JJ")
        retour()
        regle.toucher("Dedans")
        regle.attendre("Dedans maintenant")
        regle.toucher("TG8888HH")
        // Le ticket d'un engin dedans se réimprime depuis sa feuille.
        banc.vider()
        regle.toucher("Vérifier le ticket (aperçu)")
        regle.waitUntil(10_000) { banc.texteImprime().contains("TG8888HH") }
        regle.toucherContenant("Encaisser 100")
        regle.attendre("C'est fait")
        attendrePassage { it.plaque == "TG8888HH" && it.sortieMillis != null }
        retour()
        regle.toucher("TG9999JJ")
        regle.toucher("Supprimer ce ticket (passage erroné)")
        regle.toucher("Supprimer")
        attendrePassage { it.plaque == "TG9999JJ" && it.supprimeLe != null }
    }

    // 80
    @Test
    fun lesReglagesDuParkingSEcriventEtSeRelisent() {
        regle.passerLAccueil("Parking")
        regle.toucher("Mon parking")
        regle.attendre("Réglages du parking")
        regle.taper("Parking du Grand Marché")
        // Les interrupteurs : encaisser à l'entrée, la couleur, le ticket par SMS.
        regle.attendre("Proposer le ticket par SMS")
        regle.basculer(2)
        regle.waitUntil(10_000) { graphe.parkingReglages.smsPropose() }
        regle.waitUntil(10_000) { graphe.boutique.lireNomParking() == "Parking du Grand Marché" }
        retour()
        regle.toucher("Parking")
        regle.attendre("Parking du Grand Marché")
    }

    // 82
    @Test
    fun lAnalyseDuParkingMontreLesEnginsEtLAffluence() {
        auParking()
        entrer("TG1212KK")
        retour()
        sortir("TG1212KK")
        retour()
        regle.toucher("Accueil")
        regle.toucher("Analyse")
        regle.attendre("PAR ENGIN")
        regle.attendre("QUAND ÇA SE REMPLIT")
        regle.attendre("Le plus chargé", substring = true)
    }

    // 74 : l'essai de 50 entrées tient ; le gardien le voit sur le bouton.
    @Test
    fun passeLesCinquanteEntreesDEssaiLEntreeEstRefusee() {
        banc.entreesDEssai(50)
        auParking()
        regle.toucher("↓ Entrée")
        regle.taper("TG0000ZZ")
        regle.attendre("Essai terminé — voir Réglages")
        regle.onAllNodes(hasText("Essai terminé — voir Réglages")).onLast().assertIsNotEnabled()
        assertTrue(passages().none { it.plaque == "TG0000ZZ" })
    }
}

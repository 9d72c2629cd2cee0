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
        // Les engins du parking chargés : le premier est choisi d'office.
        regle.attendre("Moto")
        regle.taper(plaque)
        regle.toucher("Imprimer le ticket")
        regle.attendre("Engin suivant")
    }

    private fun retour() {
        regle.runOnUiThread { regle.activity.onBackPressedDispatcher.onBackPressed() }
        regle.poser()
    }

    private fun passages(): List<Passage> = runBlocking { graphe.parking.observerPassages().first() }

    private fun attendrePassage(condition: (Passage) -> Boolean): Passage {
        regle.attendreQue { passages().any(condition) }
        return passages().first(condition)
    }

    /** Sortie d'un engin choisi sur l'écran de sortie, encaissé au tarif. */
    private fun sortir(plaque: String) {
        regle.toucher("↑ Sortie")
        regle.toucher(plaque)
        regle.attendre("Encaisser 100", substring = true)
        regle.toucherContenant("Encaisser 100")
        regle.attendre("Bonne route")
    }

    // 73
    @Test
    fun job73_leTableauDeBordDuParkingCompteLesSortiesDuJour() {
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
    fun job74_uneEntreeEstEcriteEtSonTicketSImprime() {
        auParking()
        entrer("TG2222BB")
        regle.attendre("Ticket imprimé")
        val p = attendrePassage { it.plaque == "TG2222BB" }
        assertEquals(null, p.sortieMillis)
        regle.attendreQue { banc.texteImprime().contains("TG2222BB") }
        val papier = banc.texteImprime()
        assertTrue(papier.contains("TG2222BB"))
    }

    // 75
    @Test
    fun job75_leTicketDEntreePartParSmsAuNumeroDuClient() {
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
    fun job76_leTicketCourantSeReimprime() {
        auParking()
        entrer("TG4444DD")
        regle.attendre("Ticket imprimé")
        banc.vider()
        regle.toucher("Réimprimer le ticket")
        regle.attendreQue { banc.texteImprime().contains("TG4444DD") }
    }

    // 77
    @Test
    fun job77_uneSortieCalculeLePrixEtUneAutreSortSansPayer() {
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

    // 80
    @Test
    fun job80_lesReglagesDuParkingSEcriventEtSeRelisent() {
        regle.passerLAccueil("Parking")
        regle.toucher("Mon parking")
        regle.attendre("Réglages du parking")
        regle.taper("Parking du Grand Marché")
        // Les interrupteurs : encaisser à l'entrée, la couleur, le ticket par SMS.
        regle.attendre("Proposer le ticket par SMS")
        regle.basculer(2)
        regle.attendreQue { graphe.parkingReglages.smsPropose() }
        regle.attendreQue { graphe.boutique.lireNomParking() == "Parking du Grand Marché" }
        retour()
        regle.toucher("Parking")
        regle.attendre("Parking du Grand Marché")
    }

    // 74 : l'essai de 50 entrées tient ; le gardien le voit sur le bouton.
    @Test
    fun job74_passeLesCinquanteEntreesDEssaiLEntreeEstRefusee() {
        banc.entreesDEssai(50)
        auParking()
        regle.toucher("↓ Entrée")
        regle.taper("TG0000ZZ")
        regle.attendre("Essai terminé — voir Réglages")
        regle.onAllNodes(hasText("Essai terminé — voir Réglages")).onLast().assertIsNotEnabled()
        assertTrue(passages().none { it.plaque == "TG0000ZZ" })
    }
}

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
        regle.attendre("C'est fait")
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

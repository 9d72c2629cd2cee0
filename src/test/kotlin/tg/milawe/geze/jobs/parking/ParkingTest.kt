package tg.milawe.geze.jobs.parking

import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import tg.milawe.geze.MainActivity
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.ModeTarif
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.ui.Granularite
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.Periode
import tg.milawe.geze.ui.analyseParkingAnalyse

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

    /** Une entrée tapée sur l'écran d'entrée, validée par le bouton qui contient [bouton] ; reste sur le ticket rendu. */
    private fun entrer(plaque: String, bouton: String = "Imprimer le ticket") {
        regle.toucher("↓ Entrée")
        regle.attendre("PLAQUE · OBLIGATOIRE")
        // Les engins du parking chargés : le premier est choisi d'office.
        regle.attendre("Moto")
        regle.taper(plaque)
        regle.toucherContenant(bouton)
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

    /** La feuille de [plaque] ouverte, son ticket imprimé avec le numéro du passage dans le QR ; rend ce numéro. */
    private fun ticketDeLaFeuille(plaque: String): String {
        regle.toucher(plaque)
        val numero = attendrePassage { it.plaque == plaque }.let { Ventes.numeroTexte(it.numero, it.prefixe) }
        banc.vider()
        regle.toucher("Vérifier le ticket (aperçu)")
        regle.attendreQue { banc.texteImprime().let { it.contains("TICKET DE PARKING") && it.contains("1P0$numero") } }
        return numero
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

    // 77 : l'engin choisi sort de la liste (sorti d'un autre téléphone) pendant la confirmation
    // « sans payer » ; l'engin suivant touché ne s'ouvre pas déjà confirmé.
    @Test
    fun job77_laConfirmationSansPayerNePassePasALEnginSuivant() {
        auParking()
        entrer("TG1313PP")
        retour()
        entrer("TG1414QQ")
        retour()
        regle.toucher("↑ Sortie")
        regle.toucher("TG1313PP")
        regle.toucher("Laisser sortir sans payer")
        regle.attendre("Sans payer")
        // Sorti ailleurs : sa sortie arrive par la synchro, écrite dans le graphe.
        val p = attendrePassage { it.plaque == "TG1313PP" }
        val maintenant = System.currentTimeMillis()
        runBlocking { graphe.parking.ecrirePassage(p.copy(sortieMillis = maintenant, montant = 100, modifieLe = maintenant)) }
        regle.attendreSans("TG1313PP")
        regle.toucher("TG1414QQ")
        regle.attendre("Laisser sortir sans payer")
    }


    // 78
    @Test
    fun job78_leRecuDeSortieLeRecuEtLeTicketDuPassageSImpriment() {
        auParking()
        entrer("TG7777GG")
        retour()
        // Sur l'écran de sortie, la feuille de l'engin : son ticket, le numéro en QR.
        regle.toucher("↑ Sortie")
        val numero = ticketDeLaFeuille("TG7777GG")
        regle.toucherContenant("Encaisser 100")
        regle.attendre("Bonne route")
        // Le reçu de la sortie qui vient d'être faite : « REÇU DE SORTIE » (Ç en CP437), payé 100.
        banc.vider()
        regle.toucher("Imprimer un reçu")
        regle.attendreQue { banc.texteImprime().let { it.contains("U DE SORTIE") && it.contains("TG7777GG") && it.contains("100") } }
        // Du tableau de bord, le passage sorti : son reçu, puis son ticket avec le numéro en QR.
        regle.toucher("Retour")
        regle.attendre("SORTIES")
        regle.toucher("TG7777GG")
        banc.vider()
        regle.toucher("Réimprimer")
        regle.attendreQue { banc.texteImprime().let { it.contains("U DE SORTIE") && it.contains("TG7777GG") } }
        banc.vider()
        regle.toucher("Vérifier le ticket (aperçu)")
        // GS ( k … 1 P 0 suivi du texte : le numéro du ticket stocké dans le QR.
        regle.attendreQue { banc.texteImprime().let { it.contains("TICKET DE PARKING") && it.contains("\u001d(k") && it.contains("1P0$numero") } }
    }

    // 79
    @Test
    fun job79_unEnginDedansSortDeLaListeEtUnAutreSeSupprime() {
        auParking()
        entrer("TG8888HH")
        retour()
        entrer("TG9999JJ")
        retour()
        regle.toucher("Dedans")
        regle.attendre("Dedans maintenant")
        regle.attendre("TG8888HH")
        // Sortie depuis la liste : la feuille de l'engin, encaissé au tarif, puis l'écran de sortie.
        regle.toucher("TG8888HH")
        regle.toucherContenant("Encaisser 100")
        regle.attendre("Bonne route")
        assertEquals(100L, attendrePassage { it.plaque == "TG8888HH" && it.sortieMillis != null }.montant)
        regle.toucher("Retour")
        regle.attendre("Dedans maintenant")
        // Le patron supprime le passage erroné : il quitte la base et la liste. Avant, sa feuille
        // imprime encore son ticket (tâche 78), le numéro en QR.
        ticketDeLaFeuille("TG9999JJ")
        regle.toucher("Supprimer ce ticket (passage erroné)")
        regle.toucher("Supprimer")
        regle.attendreQue { passages().none { it.plaque == "TG9999JJ" && it.supprimeLe == null } }
        regle.attendre("Personne dedans pour l'instant.")
    }

    // 95 : dans l'historique du parking, la puce d'un engin filtre, et la retoucher rend les autres passages.
    @Test
    fun job95_leFiltreDEnginDeLHistoriqueDuParkingSEfface() {
        auParking()
        entrer("TG1515RR")
        retour()
        regle.toucher("Historique")
        regle.attendre("TG1515RR")
        regle.toucher("Voiture")
        regle.attendreSans("TG1515RR")
        regle.toucher("Voiture")
        regle.attendre("TG1515RR")
    }

    // 82
    @Test
    @Config(qualifiers = "w411dp-h1600dp")
    fun job82_lAnalyseDuParkingMontreLesEnginsEtLAffluence() {
        auParking()
        entrer("TG1212KK")
        retour()
        sortir("TG1212KK")
        retour()
        regle.toucher("Accueil")
        regle.toucher("Analyse")
        regle.attendre("PAR ENGIN")
        regle.attendre("Moto")
        regle.attendre("1 sorti")
        regle.attendre("QUAND ÇA SE REMPLIT")
        regle.attendre("Le plus chargé", substring = true)
    }

    // 82 : les règles du bilan d'analyse du parking.
    @Test
    fun leBilanDAnalyseDuParkingCompteParEnginParHeureEtFaceALaFenetreDAvant() {
        val zone = TimeZone.UTC
        val jour = LocalDate(2026, 3, 10)
        val midi = 1_773_144_000_000L // 2026-03-10 12:00 UTC
        val h = 3_600_000L
        val moto = TypeEngin(id = "moto", nom = "Moto", icone = "moto", mode = ModeTarif.PASSAGE, prixPassage = 100, creeLe = 0, modifieLe = 0)
        val auto = TypeEngin(id = "auto", nom = "Voiture", icone = "voiture", mode = ModeTarif.PASSAGE, prixPassage = 300, creeLe = 0, modifieLe = 0)
        fun p(id: String, type: String, entree: Long, sortie: Long?, montant: Long?, supprime: Boolean = false) = Passage(
            id = id, numero = 1, typeEnginId = type, plaque = id, entreeMillis = entree, sortieMillis = sortie, montant = montant,
            operationId = montant?.let { "op$id" }, creeLe = entree, modifieLe = entree, supprimeLe = if (supprime) entree else null,
        )
        val passages = listOf(
            p("a", "moto", midi - 2 * h, midi - h, 100),      // 10 h → 11 h
            p("b", "moto", midi - 2 * h, midi, 100),          // 10 h → 12 h
            p("c", "auto", midi + h, null, null),             // 13 h, encore dedans
            p("d", "auto", midi - 24 * h, midi - 23 * h, 300), // la veille
            p("e", "moto", midi, midi + h, 100, supprime = true),
        )
        val vue = GezeViewModel.VueAnalyse(Periode(Granularite.JOUR, jour), PlageDates(jour, jour), null, null)
        val a = analyseParkingAnalyse(passages, listOf(moto, auto), Activite.PARKING, vue, zone)!!
        assertEquals(3, a.entrees)
        assertEquals(2, a.sorties)
        assertEquals(200L, a.encaisse)
        // Seul l'engin qui a fait quelque chose ce jour-là a sa ligne ; le supprimé ne compte pas.
        assertEquals(listOf("Moto"), a.parEngin.map { it.nom })
        assertEquals(2, a.parEngin.single().sortis)
        assertEquals(2, a.parHeure[10])
        assertEquals(10, a.heureDePointe)
        assertEquals(90L, a.dureeMoyenneMinutes)
        // La fenêtre d'avant (la veille) : une sortie, et de l'historique pour comparer.
        assertEquals(1, a.sortiesPrecedentes)
        assertTrue(a.comparaisonDisponible)
        // Ni une boutique, ni un jour sans passage n'ont de bilan parking.
        assertNull(analyseParkingAnalyse(passages, listOf(moto), Activite.BOUTIQUE, vue, zone))
        val vide = analyseParkingAnalyse(emptyList(), listOf(moto), Activite.PARKING, vue, zone)!!
        assertEquals(0, vide.sorties)
        assertTrue(vide.parEngin.isEmpty())
        assertNull(vide.heureDePointe)
    }


    // 78 : le Bluetooth éteint, rien ne part à l'imprimante, et le gardien le lit.
    @Test
    fun job78_leBluetoothEteintLeRecuNePartPasEtLAppLeDit() {
        auParking()
        entrer("TG3434LL")
        retour()
        sortir("TG3434LL")
        val adaptateur = (regle.activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adaptateur).setEnabled(false)
        banc.vider()
        regle.toucher("Imprimer un reçu")
        regle.attendreQue { ShadowToast.getTextOfLatestToast() == "Le reçu n'est pas sorti : bluetooth eteint" }
        assertEquals(0, banc.octets().size)
    }

    // 79 : une recherche qui ne trouve aucun engin dedans le dit, et l'effacer rend la liste.
    @Test
    fun job79_uneRechercheSansEnginDedansLeDit() {
        auParking()
        entrer("TG5656MM")
        retour()
        regle.toucher("Dedans")
        regle.attendre("TG5656MM")
        regle.taper("ZZ99")
        regle.attendre("Rien ne correspond.")
        regle.attendreSans("TG5656MM")
        regle.taper("5656")
        regle.attendre("TG5656MM")
    }


    // 79 : le passage payé à l'entrée, supprimé par le patron, emporte son encaissement de la caisse.
    @Test
    fun job79_lePassagePayeALEntreeSupprimeEmporteSonEncaissement() {
        graphe.parkingReglages.ecrireEncaisserALEntree(true)
        auParking()
        entrer("TG7878NN", "et imprimer")
        val op = attendrePassage { it.plaque == "TG7878NN" && it.operationId != null }.operationId
        fun operationVivante() = runBlocking { graphe.operations.observerToutes().first() }.any { it.id == op && it.supprimeLe == null }
        assertTrue(operationVivante())
        retour()
        regle.toucher("Dedans")
        regle.toucher("TG7878NN")
        regle.toucher("Supprimer ce ticket (passage erroné)")
        regle.toucher("Supprimer")
        // L'opération part d'abord, le passage ensuite : entre les deux, la suite attend un message
        // différé du fil principal, que seule l'horloge d'Android (tenue sous Robolectric) délivre.
        regle.attendreQue {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            passages().none { it.plaque == "TG7878NN" && it.supprimeLe == null }
        }
        assertFalse(operationVivante())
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

/*
 * Checks the domain rules under the parking, savings and SMS screens by calling them directly,
 * with no user interface involved. The `entrer` helper feeds `Parkings.entrer` one moto type, the
 * number 7, the account "caisse", a fixed time `t0` and a counter-based id generator. The exit and
 * search tests take their passage from that helper. `Parkings.sortir` returns a new passage rather
 * than marking the old one, so a passage can be reused to test a second exit.
 */
package tg.milawe.geze.jobs.parking

import kotlinx.datetime.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tg.milawe.geze.domain.EntreeParking
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.EtatLicence
import tg.milawe.geze.domain.FluxSms
import tg.milawe.geze.domain.LieuEpargne
import tg.milawe.geze.domain.Licence
import tg.milawe.geze.domain.ModeTarif
import tg.milawe.geze.domain.Numeros
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.RefusEntree
import tg.milawe.geze.domain.RefusSortie
import tg.milawe.geze.domain.RegleJour
import tg.milawe.geze.domain.ResultatEntree
import tg.milawe.geze.domain.ResultatSortie
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.plusJours
import tg.milawe.geze.ui.BrouillonObjectif
import tg.milawe.geze.ui.PrevenirSms
import tg.milawe.geze.ui.refusDeLEtape

/**
 * Les règles sur lesquelles reposent le parking, l'épargne et la lecture des SMS. Sous Robolectric :
 * l'horloge de Kotlin lit la version d'Android, qu'un test JVM nu laisserait cassée pour les suivants.
 */
@RunWith(RobolectricTestRunner::class)
class ReglesTest {

    /**
     * A fixed instant used for creation, entry and exit, so no result depends on the real clock.
     */
    private val t0 = 1_780_000_000_000L
    private val moto = TypeEngin(id = "moto", nom = "Moto", icone = "moto", mode = ModeTarif.PASSAGE, prixPassage = 100, creeLe = t0, modifieLe = t0)
    /**
     * Counter shared by both id generators, giving "id0", "id1" and so on, so each generated
     * record gets a distinct id within a test.
     */
    private var n = 0

    /**
     * By default nothing is inside, the type is "moto", and nothing is taken at entry; `caisse =
     * true` asks for payment at the gate.
     */
    private fun entrer(plaque: String, dedans: List<tg.milawe.geze.domain.Passage> = emptyList(), type: String = "moto", caisse: Boolean = false) =
        Parkings.entrer(EntreeParking(type, plaque), listOf(moto), dedans, 7, null, caisse, "caisse", null, t0, { "id${n++}" })

    @Test
    fun lEntreeRefuseLaPlaqueVideLEnginInconnuEtLeDoublon() {
        assertEquals(ResultatEntree.Refusee(RefusEntree.PLAQUE_VIDE), entrer("   "))
        assertEquals(ResultatEntree.Refusee(RefusEntree.ENGIN_INCONNU), entrer("TG1", type = "avion"))
        // The plate "tg 12 ab" comes back uppercased as "TG 12 AB".
        val dedans = (entrer("tg 12 ab") as ResultatEntree.Prete).passage
        assertEquals("TG 12 AB", dedans.plaque)
        // "TG12AB" is refused against "TG 12 AB", so the duplicate check ignores spaces and case.
        assertEquals(ResultatEntree.Refusee(RefusEntree.DEJA_DEDANS), entrer("TG12AB", listOf(dedans)))
        // Encaissé à l'entrée : une opération du prix du passage, et le passage la porte.
        val paye = entrer("TG9", caisse = true) as ResultatEntree.Prete
        // The entry operation carries the moto's `prixPassage`, 100.
        assertEquals(100L, paye.operation?.montant)
        assertEquals(paye.operation?.id, paye.passage.operationId)
    }

    @Test
    fun lEssaiArreteLesEntreesALaCinquantiemeMaisPasLAncienneInstallation() {
        // Boundary of the trial: 49 earlier entries still allow one more, and 50 refuse it.
        assertNull(Licence.refusEntree(EtatLicence(), 49, t0))
        assertEquals(RefusEntree.ESSAI_TERMINE, Licence.refusEntree(EtatLicence(), 50, t0))
        // An old installation is never stopped by the trial, even at 500 entries.
        assertNull(Licence.refusEntree(EtatLicence(ancienneInstallation = true), 500, t0))
    }

    @Test
    fun laSortieEncaisseLeTarifOuSortSansPayerEtNeSortQuUneFois() {
        val p = (entrer("TG5") as ResultatEntree.Prete).passage
        fun sortir(sansPayer: Boolean, passage: tg.milawe.geze.domain.Passage = p) = Parkings.sortir(
            passage, moto, RegleJour.VINGT_QUATRE_HEURES, TimeZone.UTC, sansPayer, "caisse", null, t0 + 3_600_000, { "s${n++}" },
        )
        val payee = sortir(false) as ResultatSortie.Prete
        assertEquals(100L, payee.operation?.montant)
        // This reuses `p`, which still has no exit, because the paid exit above returned a new
        // passage.
        val offerte = sortir(true) as ResultatSortie.Prete
        assertNull(offerte.operation)
        assertTrue(offerte.passage.sansPayer)
        // `payee.passage` already has its exit, so a second exit is refused.
        assertEquals(ResultatSortie.Refusee(RefusSortie.DEJA_SORTI), sortir(false, payee.passage))
    }

    @Test
    fun leTexteScanneRetrouveLEnginParPlaqueOuNumero() {
        val p = (entrer("TG 12 AB") as ResultatEntree.Prete).passage
        // "tg12" matches "TG 12 AB", so matching ignores case and spaces. "7" matches the number
        // given by `entrer`.
        assertTrue(Parkings.correspond(p, "tg12"))
        assertTrue(Parkings.correspond(p, "7"))
        assertFalse(Parkings.correspond(p, "TG99"))
    }

    @Test
    fun leNumeroDuSmsSeLitOuSeRefuse() {
        // Eight local digits, with their spaces dropped, get the prefix 228.
        assertEquals("22890112233", Numeros.international("90 11 22 33"))
        // Ce que l'écran refuse : « Ce numéro ne se lit pas ».
        assertNull(Numeros.international("abc"))
        assertNull(Numeros.international(""))
    }

    @Test
    fun unObjectifSansNomOuSansMontantNeSeCreePas() {
        val aujourdhui = aujourdHui()
        val vide = BrouillonObjectif(id = "b")
        // Step 1 checks the name and step 2 the target; null means the step is accepted.
        assertEquals("Donne un nom à ton objectif.", refusDeLEtape(vide, aujourdhui, 1))
        assertEquals("Combien veux-tu épargner ?", refusDeLEtape(vide.copy(nom = "Ma moto"), aujourdhui, 2))
        assertNull(refusDeLEtape(vide.copy(nom = "Ma moto", cible = 120_000), aujourdhui, 2))
        fun creer(nom: String, cible: Long, deja: Long = 0) = Epargne.creer(
            "o", nom, "moto", cible, deja, aujourdhui, aujourdhui.plusJours(180), Rythme.SEMAINE,
            LieuEpargne.PORTEFEUILLE, null, false, null, null, t0,
        )
        assertNull(creer("  ", 120_000))
        // A goal whose amount already saved equals its target of 120 000 is not created.
        assertNull(creer("Ma moto", 120_000, deja = 120_000))
        // The name is trimmed before it is stored.
        assertEquals("Ma moto", creer(" Ma moto ", 120_000)?.nom)
    }

    @Test
    fun seulUnSmsDArgentGezeFermePrevient() {
        assertTrue(FluxSms.expediteurDArgent("Flooz"))
        assertTrue(FluxSms.expediteurDArgent("T-Money"))
        assertFalse(FluxSms.expediteurDArgent("+22890112233"))
        // Each false case below flips exactly one condition: Geze on screen, the alert turned off,
        // or a sender that is not a money sender.
        assertTrue(PrevenirSms.doitPrevenir("Flooz", lectureActive = true, prevenirActif = true, gezeALEcran = false))
        assertFalse(PrevenirSms.doitPrevenir("Flooz", lectureActive = true, prevenirActif = true, gezeALEcran = true))
        assertFalse(PrevenirSms.doitPrevenir("Flooz", lectureActive = true, prevenirActif = false, gezeALEcran = false))
        assertFalse(PrevenirSms.doitPrevenir("+22890112233", lectureActive = true, prevenirActif = true, gezeALEcran = false))
    }
}

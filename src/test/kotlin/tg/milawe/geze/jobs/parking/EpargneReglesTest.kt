package tg.milawe.geze.jobs.parking

import androidx.test.core.app.ApplicationProvider
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tg.milawe.geze.data.RappelsEpargneStore
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.LieuEpargne
import tg.milawe.geze.domain.ReglageRappel
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.domain.Versement
import tg.milawe.geze.domain.plusJours

/**
 * Les règles sous le retard (tâche 89) et le rappel d'épargne (tâche 91) : quand un objectif est en
 * retard et ce que rattraper ou repousser propose, à quelle heure et combien de fois le rappel part,
 * et le réglage de rappel relu. Sous Robolectric, comme [ReglesTest] (l'horloge de Kotlin).
 */
@RunWith(RobolectricTestRunner::class)
class EpargneReglesTest {

    private val lundi = LocalDate(2026, 1, 5)
    private val utc = TimeZone.UTC

    private fun objectif(rythme: Rythme = Rythme.SEMAINE) = Epargne.creer(
        "o", "Ma moto", "moto", 120_000, 0, lundi, lundi.plusJours(180), rythme,
        LieuEpargne.PORTEFEUILLE, null, false, null, null, 0,
    )!!

    private fun versement(jour: LocalDate, montant: Long) = Versement(
        id = "v$jour", objectifId = "o", montant = montant,
        dateMillis = jour.atStartOfDayIn(utc).toEpochMilliseconds() + 43_200_000, creeLe = 0, modifieLe = 0,
    )

    @Test
    fun dixSemainesSansVersementMettentEnRetardEtLeRattrapageOuLaNouvelleDateLeLevent() {
        val o = objectif()
        val semaine11 = lundi.plusJours(70)
        // Tenu chaque semaine : pas de retard.
        val tenus = (0 until 10).map { versement(lundi.plusJours(7 * it), o.montant) }
        assertNull(Epargne.retard(o, tenus, semaine11, utc))
        assertNull(Epargne.retard(o, emptyList(), lundi, utc))

        val retard = Epargne.retard(o, emptyList(), semaine11, utc)!!
        // Les dix semaines manquées, réparties sur les trois qui viennent en plus du montant prévu.
        assertEquals(10 * o.montant, retard.manque)
        assertEquals(Epargne.rattraper(o.montant, retard.manque, 3), retard.rattrapage.montant)
        assertEquals(semaine11, retard.rattrapage.depuis)
        assertEquals(semaine11.plusJours(20), retard.rattrapage.jusquau)
        assertEquals(10, retard.periodesEnPlus)
        assertEquals(o.fin.plusJours(70), retard.nouvelleFin)

        // Le rattrapage choisi court : plus de retard tant qu'il dure, et il fixe le montant attendu.
        val rattrape = o.copy(rattrapage = retard.rattrapage)
        assertNull(Epargne.retard(rattrape, emptyList(), semaine11, utc))
        assertEquals(retard.rattrapage.montant, Epargne.situation(rattrape, emptyList(), semaine11, utc).prochain!!.montant)
        // La date repoussée d'autant de semaines que le manque en demande : plus de retard non plus.
        assertNull(Epargne.retard(o.copy(fin = retard.nouvelleFin), emptyList(), semaine11, utc))
    }

    @Test
    fun repousserDUneQuinzaineLaFinDeFevrierLaMetAu14Mars() {
        // Fin le 28 février, repoussée d'une quinzaine : la suivante finit le 14 mars, pas le 15.
        val fin = LocalDate(2026, 2, 28)
        assertEquals(LocalDate(2026, 3, 14), Epargne.repousser(lundi, fin, Rythme.QUINZAINE, 1))
    }

    @Test
    fun leRappelPartDansLesTroisHeuresDuReglageUneFoisParJour() {
        val o = objectif(Rythme.JOUR)
        fun aRappeler(heure: Int, reglage: ReglageRappel? = null, faits: Set<String> = emptySet()) =
            Epargne.aRappelerA(listOf(o), emptyList(), lundi, heure, utc, reglage?.let { mapOf("o" to it) }.orEmpty(), faits)
        // Sans réglage : 18 h, trois heures durant.
        assertEquals(emptyList<Any>(), aRappeler(17))
        assertEquals(o.montant, aRappeler(18).single().montant)
        assertEquals(1, aRappeler(20).size)
        assertEquals(emptyList<Any>(), aRappeler(21))
        // Déjà rappelé ce jour, ou rappel coupé : rien.
        assertEquals(emptyList<Any>(), aRappeler(19, faits = setOf("o")))
        assertEquals(emptyList<Any>(), aRappeler(19, ReglageRappel(actif = false)))
        assertEquals(1, aRappeler(7, ReglageRappel(heure = 7)).size)
        // Le jour choisi à la semaine : le rappel attend ce jour-là.
        val hebdo = objectif()
        assertEquals(lundi.plusJours(4), Epargne.jourDuRappel(lundi, hebdo.rythme, hebdo.creation, DayOfWeek.FRIDAY))
    }

    @Test
    fun leReglageDeRappelSeRelitEtUneHeureHorsPlageRedevient18h() {
        val store = RappelsEpargneStore(ApplicationProvider.getApplicationContext())
        store.ecrire("a", ReglageRappel(actif = true, jour = DayOfWeek.FRIDAY, heure = 7))
        store.ecrire("b", ReglageRappel(actif = false, jour = null, heure = 23))
        assertEquals(ReglageRappel(true, DayOfWeek.FRIDAY, 7), store.tous()["a"])
        assertEquals(ReglageRappel(false, null, 18), store.tous()["b"])
        // Noter un jour oublie les autres : seul le jour courant garde ses objectifs rappelés.
        store.noter(listOf("a"), lundi)
        store.noter(listOf("b"), lundi.plusJours(1))
        assertTrue(store.faitsLe(lundi).isEmpty())
        assertEquals(setOf("b"), store.faitsLe(lundi.plusJours(1)))
        assertNotNull(store.tous()["a"])
        assertEquals(2, store.tous().size)
    }
}

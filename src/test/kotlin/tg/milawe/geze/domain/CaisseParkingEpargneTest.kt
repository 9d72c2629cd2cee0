/*
 * Checks pure domain rules for the cash-drawer shift, parking fees, savings plans with their
 * catch-up, and trial and paid licence limits. Helpers build UTC epoch milliseconds and drawer
 * operations, and doitLever asserts that a block is refused with IllegalArgumentException. The
 * rules take and return plain values, so each step feeds the next one explicitly, such as a closed
 * shift into a second close or a passage into a second exit.
 */
package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** Le tiroir-caisse, le parking, l'épargne et la licence d'essai. */
class CaisseParkingEpargneTest {
    private val utc = TimeZone.UTC
    /**
     * Converts a wall-clock time in UTC to epoch milliseconds; the hour defaults to noon.
     */
    private fun ms(a: Int, m: Int, j: Int, h: Int = 12, min: Int = 0) = LocalDateTime(a, m, j, h, min).toInstant(utc).toEpochMilliseconds()
    /**
     * Builds an operation dated, created and modified at the same instant, on the drawer account
     * unless another is given.
     */
    private fun op(type: TypeOperation, montant: Long, quand: Long, compte: String = "tiroir") =
        Operation("o$quand", compte, type, montant, dateMillis = quand, creeLe = quand, modifieLe = quand)

    /**
     * fail throws an AssertionError, not an IllegalArgumentException, so it escapes the catch and
     * fails the test whenever the block is accepted.
     */
    private fun doitLever(bloc: () -> Unit) = try { bloc(); fail("attendu : refus") } catch (_: IllegalArgumentException) {}

    @Test
    fun `fond, comptage, ecart et passation du tiroir`() {
        // Shift s1 opens on the drawer with a float of 10 000 at time 100.
        val service = Caisse.ouvrir("s1", "tiroir", "ama", 10_000, 100)
        // Besides two drawer movements, the list holds an entry on another account and a tiny
        // entry at time 900, both of which the close must ignore.
        val ops = listOf(op(TypeOperation.ENTREE, 25_000, 200), op(TypeOperation.SORTIE, 4_000, 300),
            op(TypeOperation.ENTREE, 9_999, 200, compte = "autre"), op(TypeOperation.ENTREE, 1, 900))
        // With these movements present, the float is expected to be no longer correctable at time
        // 500.
        assertTrue(!Caisse.fondCorrigible(service, ops, 500))
        val ferme = Caisse.cloturer(service, 30_500, ops, 900)
        // 10 000 + 25 000 − 4 000 = 31 000, so both the other account's 9 999 and the 1 dated at
        // the closing time are left out.
        assertEquals(31_000L, ferme.attendu)
        // Counted 30 500 minus expected 31 000 gives −500, read as a shortage.
        assertEquals(-500L, ferme.ecart)
        assertEquals(EtatEcart.MANQUE, Caisse.etatEcart(ferme.ecart!!))
        // A shift that is already closed cannot be closed again.
        doitLever { Caisse.cloturer(ferme, 1, ops, 1000) }
        doitLever { Caisse.ouvrir("s2", "tiroir", "ama", -1, 100) }
        // A handover closes the outgoing shift with the count and opens the incoming one with that
        // same count as its float.
        val (sortant, entrant) = Caisse.passer(service, 31_000, ops, "s2", "kofi", 900)
        assertEquals(31_000L, entrant.fondOuverture)
        // From the incoming shift and the shift list, releve returns the shift it took over from.
        assertEquals(sortant, Caisse.releve(entrant, listOf(sortant, entrant)))
        // 500 − 800 = −300.
        assertEquals(-300L, Caisse.decouvertApres(500, 800))
    }

    /**
     * Hourly rate: 200 for the first hour started, 100 for each later one.
     */
    private val moto = TypeEngin("t1", "Moto", "moto", ModeTarif.HEURE, premiereHeure = 200, heureSuivante = 100, creeLe = 0, modifieLe = 0)
    private val camion = TypeEngin("t2", "Camion", "camion", ModeTarif.JOUR, prixJour = 500, creeLe = 0, modifieLe = 0)
    private val taxi = TypeEngin("t3", "Taxi", "taxi", ModeTarif.PASSAGE, prixPassage = 100, creeLe = 0, modifieLe = 0)

    @Test
    fun `tarifs du parking et regle des jours`() {
        var n = 0
        // Each call increments the counter, giving p1, p2 and so on.
        val id = { "p${++n}" }
        val entree = Parkings.entrer(EntreeParking("t1", " ab-123 "), listOf(moto), emptyList(), 1, null, false, "k", null, ms(2026, 3, 1, 10), id)
        val passage = (entree as ResultatEntree.Prete).passage
        // 2 h 30 : trois heures entamées, 200 + 2 × 100.
        val sortie = Parkings.sortir(passage, moto, RegleJour.CHAQUE_DATE, utc, false, "k", null, ms(2026, 3, 1, 12, 30), id)
        // 10:00 to 12:30 is 200 + 2 × 100 = 400.
        assertEquals(400L, (sortie as ResultatSortie.Prete).operation!!.montant)
        // A passage that has already exited is refused a second exit.
        assertEquals(ResultatSortie.Refusee(RefusSortie.DEJA_SORTI),
            Parkings.sortir(sortie.passage, moto, RegleJour.CHAQUE_DATE, utc, false, "k", null, ms(2026, 3, 1, 13), id))
        // The plate written with other case and spacing is still matched to the vehicle already
        // inside.
        assertEquals(ResultatEntree.Refusee(RefusEntree.DEJA_DEDANS),
            Parkings.entrer(EntreeParking("t1", "AB-123 "), listOf(moto), listOf(passage), 2, null, false, "k", null, 0, id))
        // A plate of spaces only is refused.
        assertEquals(ResultatEntree.Refusee(RefusEntree.PLAQUE_VIDE),
            Parkings.entrer(EntreeParking("t1", "  "), listOf(moto), emptyList(), 2, null, false, "k", null, 0, id))
        // 23 h → 1 h le lendemain : deux dates, mais une seule tranche de 24 h.
        assertEquals(1000L, Tarifs.montant(camion, ms(2026, 3, 1, 23), ms(2026, 3, 2, 1), RegleJour.CHAQUE_DATE, utc))
        assertEquals(500L, Tarifs.montant(camion, ms(2026, 3, 1, 23), ms(2026, 3, 2, 1), RegleJour.VINGT_QUATRE_HEURES, utc))
        // Payé à l'entrée : la sortie n'écrit rien de plus.
        val paye = (Parkings.entrer(EntreeParking("t3", "TX 1"), listOf(taxi), emptyList(), 3, null, true, "k", null, 0, id) as ResultatEntree.Prete)
        assertEquals(100L, paye.operation!!.montant)
        val sortiePayee = Parkings.sortir(paye.passage, taxi, RegleJour.CHAQUE_DATE, utc, false, "k", null, 10, id) as ResultatSortie.Prete
        assertNull(sortiePayee.operation)
        assertEquals(100L, sortiePayee.passage.montant)
    }

    private fun objectif() = Objectif(
        id = "ob", nom = "Moto", dessin = "moto", cible = 6_000, creation = LocalDate(2026, 1, 1), fin = LocalDate(2026, 7, 1),
        rythme = Rythme.MOIS, montant = 1_000, serieDepuis = LocalDate(2026, 1, 1), lieu = LieuEpargne.TIRELIRE, creeLe = 0, modifieLe = 0,
    )
    /**
     * One deposit of 1 000 on the fifth of the given month, at noon UTC.
     */
    private fun verse(mois: Int) = Versement("v$mois", "ob", 1_000, ms(2026, mois, 5), creeLe = 0, modifieLe = 0)

    @Test
    fun `plan d'epargne et retard`() {
        val plan = Epargne.plan(10_000, Rythme.MOIS, LocalDate(2026, 1, 10), LocalDate(2026, 4, 1))!!
        // ⌈10 000 / 3⌉ arrondi à la centaine : 3 400, et un dernier versement de 3 200.
        assertEquals(listOf(3_400L, 3L, 3_200L), listOf(plan.montant, plan.versements.toLong(), plan.dernier))
        // A target of zero gives no plan.
        assertNull(Epargne.plan(0, Rythme.MOIS, LocalDate(2026, 1, 10), LocalDate(2026, 4, 1)))
        assertNull(Epargne.creer("x", "Moto", "m", 10_000, 0, LocalDate(2026, 1, 10), LocalDate(2026, 4, 1), Rythme.MOIS,
            LieuEpargne.TIRELIRE, null, false, null, null, 0, montant = 3_000))
        // À jour : pas de retard.
        assertNull(Epargne.retard(objectif(), (1..4).map(::verse), LocalDate(2026, 5, 10), utc))
        // Seul janvier versé : février à avril manquent, rattrapés sur trois mois, la fin recule de trois.
        val r = Epargne.retard(objectif(), listOf(verse(1)), LocalDate(2026, 5, 10), utc)!!
        // The last period that was due is the whole month before the check date.
        assertEquals(PeriodeEpargne(LocalDate(2026, 4, 1), LocalDate(2026, 4, 30)), r.derniere)
        // Three missed months of 1 000 each.
        assertEquals(3_000L, r.manque)
        // 1 000 regular plus 3 000 spread over three months gives 2 000 a month, from the month of
        // the check through the two after it.
        assertEquals(Rattrapage(2_000, LocalDate(2026, 5, 1), LocalDate(2026, 7, 31)), r.rattrapage)
        // The end moves three months later than the original first-of-month end.
        assertEquals(LocalDate(2026, 10, 1), r.nouvelleFin)
        // The third period, whose second value is 0, ends the run at 2.
        assertEquals(2, Epargne.serie(listOf(PeriodeTenue(1, 1), PeriodeTenue(1, 1), PeriodeTenue(1, 0))))
    }

    @Test
    fun `essai compte en ventes, licence payee ou echue`() {
        // A default state is the trial.
        val essai = EtatLicence()
        assertNull(Licence.refusVente(essai, Licence.MAX_VENTES - 1, 0))
        // The trial allows MAX_VENTES − 1 sales and refuses at MAX_VENTES.
        assertEquals(RefusVente.ESSAI_TERMINE, Licence.refusVente(essai, Licence.MAX_VENTES, 0))
        // 38 used leaves 12 of the 50 trial uses, matching the "38/50" seal below and the entry
        // refusal at 50.
        assertEquals(Essai(Activite.BOUTIQUE, 12), Licence.essai(essai, Activite.BOUTIQUE, 38, 0, 0))
        assertEquals(RefusEntree.ESSAI_TERMINE, Licence.refusEntree(essai, 50, 0))
        // A paid licence running until time 1 000, with only the BOUTIQUE module.
        val payee = Licence.poser(essai, 1_000, false, setOf(Module.BOUTIQUE))
        assertNull(Licence.refusVente(payee, 500, 999))
        // The end is exclusive: 999 is covered and 1 000 is not.
        assertEquals(RefusVente.NON_COUVERTE, Licence.refusVente(payee, 0, 1_000))
        assertEquals(RefusEntree.NON_COUVERT, Licence.refusEntree(payee, 0, 10))
        // Reculer l'horloge ne prolonge rien : la date la plus lointaine vue compte.
        assertEquals(RefusVente.NON_COUVERTE, Licence.refusVente(payee, 0, Licence.instantSur(10, 2_000)))
        val sceaux = MonCompte.sceaux(EtatLicence(modules = emptySet()), Essai(Activite.BOUTIQUE, 12), null, 0, utc)
        assertEquals(listOf("BOUTIQUE · ESSAI 38/50", "CARNET · GRATUIT"), sceaux.map { it.uppercase() })
        // Mid-January to early April starts three months; a reversed range gives 0 rather than a
        // negative count.
        assertEquals(3, Abonnements.moisEntames(ms(2026, 1, 15), ms(2026, 4, 10), utc))
        assertEquals(0, Abonnements.moisEntames(ms(2026, 4, 10), ms(2026, 1, 15), utc))
    }
}

/*
 * Runs plain unit tests, with no screen, on the rules that the debt screens rely on. They cover
 * who may correct, delete, date or collect a debt; the remaining balance, the overpayment and the
 * reminder text; when reminders fire; correcting the cash float and handing over the till; adding
 * and removing category packs; matching client names; and forgiving a sale's credit. Every test
 * builds its own values from the fixed fields below and calls the rule functions directly.
 */
package tg.milawe.geze.jobs.dettes

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Caisse
import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Clients
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.FermetureCaisse
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.PackActivite
import tg.milawe.geze.domain.Packs
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.PourFlux
import tg.milawe.geze.domain.RefusGrace
import tg.milawe.geze.domain.ResultatGrace
import tg.milawe.geze.domain.Rappels
import tg.milawe.geze.domain.Relance
import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.ui.GestesDette

/** Les règles sur lesquelles reposent les dettes : droits, reste, relance, rappels. */
class ReglesTest {

    /**
     * A cashier holds only these two rights: selling and seeing credits.
     */
    private val caissier = setOf(Droit.VENDRE, Droit.VOIR_CREDITS)
    /**
     * The boss holds every right that exists.
     */
    private val patron = Droit.entries.toSet()
    /**
     * Used as "today" in the rights checks and as the due date in the reminder test.
     */
    private val jour = LocalDate(2026, 3, 10)

    /**
     * A 5,000 loan owed to me, with id "d". Its motif is reused when the reminder text is checked.
     */
    private val dette = Dette(
        id = "d", sens = SensDette.ON_ME_DOIT, montantInitial = 5_000, motif = "Sacs de riz",
        dateMillis = 0, creeLe = 0, modifieLe = 0,
    )
    /**
     * Builds an incoming repayment linked to debt "d". The amount is put into the id so that two
     * repayments never share an id.
     */
    private fun rendu(montant: Long) = Operation(
        "r$montant", "c", TypeOperation.ENTREE, montant, detteId = "d", roleDette = RoleDette.REMBOURSEMENT,
        dateMillis = 1, creeLe = 1, modifieLe = 1,
    )

    @Test fun `le carnet est libre, la boutique reserve corriger, supprimer et dater au patron`() {
        // In the Personnel activity, correcting is allowed even with no rights at all.
        assertTrue(GestesDette.peutCorriger(emptySet(), Activite.PERSONNEL))
        assertTrue(GestesDette.peutSupprimer(patron, Activite.BOUTIQUE))
        // In a shop, only someone like the boss may delete or correct; the cashier is refused
        // both.
        assertEquals(false, GestesDette.peutSupprimer(caissier, Activite.BOUTIQUE))
        assertEquals(false, GestesDette.peutCorriger(caissier, Activite.BOUTIQUE))
        // Un caissier sans « voir les crédits » n'encaisse pas ; avec, il encaisse mais seulement aujourd'hui.
        assertEquals(GestesDette.SANS_CREDITS, GestesDette.refusRemboursement(setOf(Droit.VENDRE), SensDette.ON_ME_DOIT, Activite.BOUTIQUE, jour, jour))
        // A null refusal means the cashier may collect the repayment.
        assertNull(GestesDette.refusRemboursement(caissier, SensDette.ON_ME_DOIT, Activite.BOUTIQUE, jour, jour))
        // The cashier asks for 1 March but the payment is dated today, 10 March, because a cashier
        // may only record for the current day.
        assertEquals(jour, GestesDette.jourDuPaiement(caissier, Activite.BOUTIQUE, LocalDate(2026, 3, 1), jour))
        // Payer un fournisseur demande de pouvoir sortir l'argent de la caisse.
        assertEquals(GestesDette.SANS_SORTIE, GestesDette.refusRemboursement(caissier, SensDette.JE_DOIS, Activite.BOUTIQUE, jour, jour))
    }

    @Test fun `le reste, le trop-percu et le message de relance`() {
        // 5,000 owed minus 2,000 repaid leaves 3,000.
        assertEquals(3_000L, Calculs.restant(dette, listOf(rendu(2_000))))
        // 6,000 repaid on 5,000 owed is 1,000 overpaid.
        assertEquals(1_000L, Calculs.tropPercu(dette, listOf(rendu(6_000))))
        // The result can be null, so the `!!` makes the test fail here if no message is built. The
        // last lambda formats amounts, which gives "3000 F".
        val texte = Relance.message(dette, listOf(rendu(2_000)), "Kofi", null, "Afi", 0) { "$it F" }!!
        assertTrue(texte, texte.startsWith("Bonjour Kofi,"))
        assertTrue(texte, texte.contains("il reste 3000 F à régler (Sacs de riz)."))
        // Rien à relancer : une dette soldée, ou une dette que je dois.
        assertNull(Relance.message(dette, listOf(rendu(5_000)), "Kofi", null, null, 0) { "$it" })
        assertNull(Relance.message(dette.copy(sens = SensDette.JE_DOIS), emptyList(), "Kofi", null, null, 0) { "$it" })
    }

    @Test fun `les rappels passes tombent, les autres se suivent a 8 h`() {
        // UTC is used so that the expected times do not depend on the machine's time zone.
        val utc = TimeZone.UTC
        // "Now" is 8 March at noon, two days before the due date of 10 March.
        val maintenant = LocalDate(2026, 3, 8).atTime(12, 0).toInstant(utc).toEpochMilliseconds()
        // Asks for reminders on the due day, the day before, and three days before. The 7 March
        // slot is already past.
        val rappels = Rappels.aVenir(jour, setOf(0, 1, 3), maintenant, utc)
        // Trois jours avant (le 7) est passé ; la veille puis le jour même restent.
        assertEquals(listOf(1, 0), rappels.map { it.joursAvant })
        // The first remaining reminder is 9 March at 08:00 UTC, so reminders are listed in time
        // order.
        assertEquals(LocalDate(2026, 3, 9).atTime(8, 0).toInstant(utc).toEpochMilliseconds(), rappels.first().quandMillis)
    }

    @Test fun `le fond se corrige tant que rien n'est passe au tiroir, la passation ferme et rouvre sur le compte`() {
        // The till is opened with a 10,000 float at time 100.
        val s = Caisse.ouvrir(id = "s", compteId = "c", operateurId = "k", fond = 10_000, quand = 100)
        assertTrue(Caisse.fondCorrigible(s, emptyList(), 200))
        val vente = Operation("v", "c", TypeOperation.ENTREE, 1_500, dateMillis = 150, creeLe = 150, modifieLe = 150)
        // A sale at time 150 on the same account came in after the opening, so the float can no
        // longer be corrected.
        assertFalse(Caisse.fondCorrigible(s, listOf(vente), 200))
        // Une opération d'un autre compte ne touche pas ce tiroir.
        assertTrue(Caisse.fondCorrigible(s, listOf(vente.copy(compteId = "autre")), 200))
        // The outgoing cashier counts 11,000 at handover, and operator "a" takes over.
        val (ferme, ouvert) = Caisse.passer(s, 11_000, listOf(vente), idNouveau = "s2", entrantId = "a", quand = 300)
        assertEquals(FermetureCaisse.PASSATION, ferme.fermeture)
        // The expected amount is the 10,000 float plus the 1,500 sale, which is 11,500. The 11,000
        // counted is stored beside it.
        assertEquals(11_500L, ferme.attendu)
        assertEquals(11_000L, ferme.montantCompte)
        assertEquals(listOf("a", "c"), listOf(ouvert.operateurId, ouvert.compteId))
        // The new session opens on the same account, with the amount counted at handover as its
        // float.
        assertEquals(11_000L, ouvert.fondOuverture)
        // Given the new session, `releve` returns the session it took over from.
        assertEquals(ferme, Caisse.releve(ouvert, listOf(ferme, ouvert)))
    }

    @Test fun `un pack ne double rien et garde ce qui sert, un client se reconnait sans casse ni accents`() {
        // The category name is stored in capitals, so pack matching must ignore case.
        val ciment = Categorie("c1", "CIMENT", "ciment", PourFlux.SORTIE, 0, 0)
        val sable = Categorie("s1", "Sable", "sable", PourFlux.SORTIE, 0, 0)
        val aCreer = Packs.aCreer(PackActivite.CONSTRUCTION, listOf(ciment))
        // Every pack category except the existing cement one is still to be created.
        assertEquals(Packs.categories(PackActivite.CONSTRUCTION).size - 1, aCreer.size)
        assertFalse(aCreer.any { it.nom == "Ciment" })
        // Le sable sert à une dépense : il reste quand le pack se retire.
        val achat = Operation("o", "c", TypeOperation.SORTIE, 100, categorieId = "s1", dateMillis = 1, creeLe = 1, modifieLe = 1)
        // Sand is used by an expense, so removing the pack retires only the cement.
        assertEquals(listOf("c1"), Packs.aRetirer(PackActivite.CONSTRUCTION, listOf(ciment, sable), listOf(achat)).map { it.id })

        val ama = Personne("p", "Ama Mensah", 0, 0)
        // The name has extra spaces, different case and an accent, and it still matches "Ama
        // Mensah".
        assertEquals("p", Clients.existant(listOf(ama), "  àma   MENSAH ")?.id)
        // A deleted person is not matched.
        assertNull(Clients.existant(listOf(ama.copy(supprimeLe = 1)), "Ama Mensah"))
        // A blank name matches no one.
        assertNull(Clients.existant(listOf(ama), "   "))
    }

    @Test fun `seul le credit d'une vente, non solde, se gracie, en remise sur la vente`() {
        // Sale number 7 already carries a discount of 100.
        val vente = Vente("v", 7, remise = 100, creeLe = 0, modifieLe = 0)
        // The credit is tied to sale 7 because its motif is the sale's label.
        val credit = dette.copy(motif = Ventes.libelle(7, null))
        // A debt with an ordinary motif is not a sale credit, so it cannot be forgiven.
        assertEquals(ResultatGrace.Refusee(RefusGrace.PAS_UNE_VENTE), Ventes.gracier(dette, listOf(vente), emptyList(), 10))
        // Nothing is left to forgive once 5,000 of 5,000 has been repaid.
        assertEquals(ResultatGrace.Refusee(RefusGrace.RIEN_A_GRACIER), Ventes.gracier(credit, listOf(vente), listOf(rendu(5_000)), 10))
        val grace = Ventes.gracier(credit, listOf(vente), listOf(rendu(2_000)), 10, par = "k1") as ResultatGrace.Prete
        // The 3,000 still owed is added to the existing 100 discount, giving 3,100.
        assertEquals(3_100L, grace.vente.remise)
        assertEquals(3_000L, grace.vente.gracie)
        // The debt is cut down to the 2,000 already repaid, so nothing remains owing.
        assertEquals(2_000L, grace.dette.montantInitial)
    }
}

/*
 * Checks sales, discounts, credit, repayment of a customer's slate, and cancellation through the
 * domain rules alone. A shared counter hands out sequential ids, and the default draft sells two
 * soaps at 500 linked to an article plus bread at 300 with none, with a 100 discount, 700 paid and
 * customer c1, which makes 1 200 due and 500 on credit. Results are sealed variants cast to their
 * expected case, so a different outcome fails the test at the cast.
 */
package tg.milawe.geze.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Ventes, remises, crédits et remboursements, par les règles du domaine. */
class VentesEtDettesTest {
    private var n = 0
    /**
     * JUnit creates a new instance for each test, so the counter restarts at id1 in every test.
     */
    private val genId = { "id${++n}" }
    /**
     * Ten in stock, so a sale of two leaves 8 and a cancellation brings 10 back.
     */
    private val article = Article(id = "a1", nom = "Savon", prix = 500, stock = 10, creeLe = 0, modifieLe = 0)

    private fun brouillon(remise: Long = 100, encaisse: Long = 700, client: String? = "c1", echeance: Long? = null) = BrouillonVente(
        compteId = "k", lignes = listOf(LigneBrouillon("Savon", 2, 500, "a1"), LigneBrouillon("Pain", 1, 300)),
        remise = remise, encaisse = encaisse, clientId = client, echeanceMillis = echeance,
    )

    @Test
    fun `une vente a credit ecrit l'encaisse, la dette du reste et destocke`() {
        val r = Ventes.preparer(brouillon(), 42, null, listOf(article), 1_000, genId) as ResultatVente.Prete
        // 2 × 500 + 300 = 1300, moins 100 de remise = 1200 ; 700 encaissés, 500 à crédit.
        assertEquals(700L, r.operation!!.montant)
        // Sale number 42 is written with four digits.
        assertEquals("Vente N° 0042", r.operation!!.designation)
        assertEquals(500L, r.dette!!.montantInitial)
        assertEquals(r.operation!!.designation, r.dette!!.motif)
        // Only the linked article is updated, 10 − 2 = 8; the bread has no article.
        assertEquals(8, r.articlesMaj.single().stock)
        assertEquals(r.dette, Ventes.detteDe(r.vente, listOf(r.dette!!)))
    }

    @Test
    fun `les refus d'une vente`() {
        // Refusals need no articles, so an empty list is enough.
        fun refus(b: BrouillonVente) = (Ventes.preparer(b, 1, null, emptyList(), 0, genId) as ResultatVente.Refusee).raison
        // 1 301 is more than the 1 300 subtotal.
        assertEquals(RefusVente.REMISE_TROP_GRANDE, refus(brouillon(remise = 1301)))
        // 1 201 is more than the 1 200 left after the discount.
        assertEquals(RefusVente.ENCAISSE_TROP_GRAND, refus(brouillon(encaisse = 1201)))
        assertEquals(RefusVente.CREDIT_SANS_CLIENT, refus(brouillon(client = null)))
        // Paying the full 1 200 leaves no credit, so a due date is refused.
        assertEquals(RefusVente.ECHEANCE_SANS_CREDIT, refus(brouillon(encaisse = 1200, echeance = 5)))
        assertEquals(RefusVente.SANS_LIGNE, refus(brouillon().copy(lignes = emptyList())))
    }

    @Test
    fun `remises en pourcentage et bornees au sous-total`() {
        // 10 % of 1 300.
        assertEquals(130L, remiseApresPanier(1300, 0, 10))
        // A fixed discount of 5 000 is capped at the 1 300 subtotal.
        assertEquals(1300L, remiseApresPanier(1300, 5000, null))
        assertEquals(0L, remiseDepuisPourcent(1300, 0))
        // Le panier reconnaît une désignation sans casse ni accents.
        val panier = Panier.ajouter(Panier.ajouter(emptyList(), "Crème", 250), "  CREME ", 250)
        assertEquals(1, panier.size)
        // Both additions merge into one line of 250 + 250.
        assertEquals(500L, panier.single().total)
    }

    @Test
    fun `remboursements d'une ardoise, de la plus ancienne dette a la plus recente`() {
        val client = Personne("c1", "Afi", 0, 0)
        val d1 = Dette("d1", SensDette.ON_ME_DOIT, 1000, "c1", dateMillis = 1, creeLe = 1, modifieLe = 1, echeanceMillis = 10)
        val d2 = Dette("d2", SensDette.ON_ME_DOIT, 800, "c1", dateMillis = 2, creeLe = 2, modifieLe = 2)
        val avance = Operation("o1", "k", TypeOperation.ENTREE, 400, detteId = "d1", roleDette = RoleDette.REMBOURSEMENT,
            dateMillis = 3, creeLe = 3, modifieLe = 3)
        // 1 000 + 800 − 400 = 1 400 owed; at time 20 only d1 is past its due date of 10, with 600
        // left.
        val ardoise = Ardoises.de(listOf(client), listOf(d1, d2), listOf(avance), 20, { kotlinx.datetime.LocalDate(2026, 1, 1) }).single()
        assertEquals(1400L, ardoise.doit)
        assertEquals(600L, ardoise.enRetard)
        assertTrue(Calculs.estEnRetard(d1, listOf(avance), 11))
        val ops = (Ardoises.paiement(ardoise, 1000, "k", null, 30, genId = genId) as Ardoises.ResultatPaiement.Pret).operations
        // The oldest debt is cleared first: 600 settles d1 and the remaining 400 goes to d2.
        assertEquals(listOf("d1" to 600L, "d2" to 400L), ops.map { it.detteId to it.montant })
        assertEquals(0L, Calculs.restant(d1, ops + avance))
        // One more than the 1 400 owed is refused.
        assertEquals(Ardoises.RefusPaiement.PLUS_QUE_L_ARDOISE,
            (Ardoises.paiement(ardoise, 1401, "k", null, 30, genId = genId) as Ardoises.ResultatPaiement.Refuse).raison)
        // 900 repaid against a debt of 800 leaves 100 overpaid.
        assertEquals(100L, Calculs.tropPercu(d2, listOf(avance.copy(detteId = "d2", montant = 900))))
    }

    @Test
    fun `une vente dont le credit est entame ne s'annule plus, sinon le stock revient`() {
        val r = Ventes.preparer(brouillon(), 7, null, listOf(article), 1_000, genId) as ResultatVente.Prete
        val dettes = listOfNotNull(r.dette)
        val annulee = Ventes.annuler(r.vente, r.lignes, listOfNotNull(r.operation), dettes, r.articlesMaj, 2_000, "")
        // With no repayment yet, cancelling returns the two sold items, so stock goes back from 8
        // to 10.
        assertEquals(10, (annulee as ResultatAnnulation.Prete).articlesMaj.single().stock)
        // An empty author argument is recorded as cancelled by the owner.
        assertEquals(Ventes.PAR_LE_PATRON, annulee.annulePar)
        val rembourse = Operation("o9", "k", TypeOperation.ENTREE, 100, detteId = r.dette!!.id,
            roleDette = RoleDette.REMBOURSEMENT, dateMillis = 3, creeLe = 3, modifieLe = 3)
        // Once 100 has been repaid on the sale's debt, cancelling is refused.
        assertEquals(ResultatAnnulation.Refusee(RefusAnnulation.CREDIT_ENTAME),
            Ventes.annuler(r.vente, r.lignes, listOfNotNull(r.operation, rembourse), dettes, r.articlesMaj, 2_000, "p"))
        assertNull(Ventes.numeroDemande("AB42"))
        // Spaces, a dash and leading zeros are accepted around a letter and a number, while
        // letters run straight into digits give null.
        assertTrue(Ventes.numeroDemande(" a - 0042")!!.designe(42, "A"))
    }
}

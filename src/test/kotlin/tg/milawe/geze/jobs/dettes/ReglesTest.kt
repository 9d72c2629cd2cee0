package tg.milawe.geze.jobs.dettes

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Rappels
import tg.milawe.geze.domain.Relance
import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.GestesDette

/** Les règles sur lesquelles reposent les dettes : droits, reste, relance, rappels. */
class ReglesTest {

    private val caissier = setOf(Droit.VENDRE, Droit.VOIR_CREDITS)
    private val patron = Droit.entries.toSet()
    private val jour = LocalDate(2026, 3, 10)

    private val dette = Dette(
        id = "d", sens = SensDette.ON_ME_DOIT, montantInitial = 5_000, motif = "Sacs de riz",
        dateMillis = 0, creeLe = 0, modifieLe = 0,
    )
    private fun rendu(montant: Long) = Operation(
        "r$montant", "c", TypeOperation.ENTREE, montant, detteId = "d", roleDette = RoleDette.REMBOURSEMENT,
        dateMillis = 1, creeLe = 1, modifieLe = 1,
    )

    @Test fun `le carnet est libre, la boutique reserve corriger, supprimer et dater au patron`() {
        assertTrue(GestesDette.peutCorriger(emptySet(), Activite.PERSONNEL))
        assertTrue(GestesDette.peutSupprimer(patron, Activite.BOUTIQUE))
        assertEquals(false, GestesDette.peutSupprimer(caissier, Activite.BOUTIQUE))
        assertEquals(false, GestesDette.peutCorriger(caissier, Activite.BOUTIQUE))
        // Un caissier sans « voir les crédits » n'encaisse pas ; avec, il encaisse mais seulement aujourd'hui.
        assertEquals(GestesDette.SANS_CREDITS, GestesDette.refusRemboursement(setOf(Droit.VENDRE), SensDette.ON_ME_DOIT, Activite.BOUTIQUE, jour, jour))
        assertNull(GestesDette.refusRemboursement(caissier, SensDette.ON_ME_DOIT, Activite.BOUTIQUE, jour, jour))
        assertEquals(jour, GestesDette.jourDuPaiement(caissier, Activite.BOUTIQUE, LocalDate(2026, 3, 1), jour))
        // Payer un fournisseur demande de pouvoir sortir l'argent de la caisse.
        assertEquals(GestesDette.SANS_SORTIE, GestesDette.refusRemboursement(caissier, SensDette.JE_DOIS, Activite.BOUTIQUE, jour, jour))
    }

    @Test fun `le reste, le trop-percu et le message de relance`() {
        assertEquals(3_000L, Calculs.restant(dette, listOf(rendu(2_000))))
        assertEquals(1_000L, Calculs.tropPercu(dette, listOf(rendu(6_000))))
        val texte = Relance.message(dette, listOf(rendu(2_000)), "Kofi", null, "Afi", 0) { "$it F" }!!
        assertTrue(texte, texte.startsWith("Bonjour Kofi,"))
        assertTrue(texte, texte.contains("il reste 3000 F à régler (Sacs de riz)."))
        // Rien à relancer : une dette soldée, ou une dette que je dois.
        assertNull(Relance.message(dette, listOf(rendu(5_000)), "Kofi", null, null, 0) { "$it" })
        assertNull(Relance.message(dette.copy(sens = SensDette.JE_DOIS), emptyList(), "Kofi", null, null, 0) { "$it" })
    }

    @Test fun `les rappels passes tombent, les autres se suivent a 8 h`() {
        val utc = TimeZone.UTC
        val maintenant = LocalDate(2026, 3, 8).atTime(12, 0).toInstant(utc).toEpochMilliseconds()
        val rappels = Rappels.aVenir(jour, setOf(0, 1, 3), maintenant, utc)
        // Trois jours avant (le 7) est passé ; la veille puis le jour même restent.
        assertEquals(listOf(1, 0), rappels.map { it.joursAvant })
        assertEquals(LocalDate(2026, 3, 9).atTime(8, 0).toInstant(utc).toEpochMilliseconds(), rappels.first().quandMillis)
    }
}

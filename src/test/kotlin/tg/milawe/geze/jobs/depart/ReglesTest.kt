/*
 * Checks decision rules by calling static helpers directly, with no screen or database, under the
 * Robolectric runner. Intent extras count only under the matching action. Onboarding steps depend
 * on the device role and on whether Google is reachable. Settings search filters an index by word.
 * The calculator is driven key by key, each call returning a new state. Update notices and the
 * absence lock are decided by comparing numbers against thresholds.
 */
package tg.milawe.geze.jobs.depart

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tg.milawe.geze.domain.Annonces
import tg.milawe.geze.domain.Bilans
import tg.milawe.geze.domain.Calculatrice
import tg.milawe.geze.domain.Raccourcis
import tg.milawe.geze.domain.RechercheReglages
import tg.milawe.geze.domain.RoleAppareil
import tg.milawe.geze.domain.RythmeBilan
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.Verrou
import tg.milawe.geze.ui.Bienvenue
import tg.milawe.geze.ui.IndexReglages
import tg.milawe.geze.ui.ReglageAccueil

/**
 * Les règles sur lesquelles reposent l'ouverture, l'accueil des nouveaux et les réglages :
 * intentions lues (raccourci, bilan), étapes de l'accueil et prénom, recherche des réglages,
 * calculatrice, annonce d'une mise à jour, verrou après absence.
 */
@RunWith(RobolectricTestRunner::class)
class ReglesTest {

    @Test
    fun lesIntentionsNeSontLuesQueSousLeurAction() {
        // The extra must match the enum name exactly: the uppercase value maps to SORTIE, while
        // the lowercase one on the next line gives null.
        assertEquals(TypeOperation.SORTIE, Raccourcis.typePour("tg.milawe.geze.action.NOTER", "SORTIE"))
        assertNull(Raccourcis.typePour("tg.milawe.geze.action.NOTER", "sortie"))
        // A valid type under the launcher action is still ignored, so a plain launch never reads a
        // shortcut extra.
        assertNull(Raccourcis.typePour("android.intent.action.MAIN", "ENTREE"))
        assertEquals(RythmeBilan.MENSUEL, Bilans.rythmePour("tg.milawe.geze.action.BILAN", "MENSUEL"))
        // Under the report action a missing extra gives null, and the shortcut action is refused
        // even with a valid rhythm.
        assertNull(Bilans.rythmePour("tg.milawe.geze.action.BILAN", null))
        assertNull(Bilans.rythmePour("tg.milawe.geze.action.NOTER", "QUOTIDIEN"))
    }

    @Test
    fun lAccueilDesNouveauxRefuseUnPrenomVide() {
        // A name made only of spaces blocks the name step, while a name padded with spaces passes.
        assertFalse(Bienvenue.peutAvancer(ReglageAccueil.NOM, "   "))
        assertTrue(Bienvenue.peutAvancer(ReglageAccueil.NOM, " Afi "))
        // Outer spaces are trimmed and the inner run of three spaces collapses to one; an empty
        // name gives null rather than an empty string.
        assertEquals("Afi Kossi", Bienvenue.nomPropre("  Afi   Kossi "))
        assertNull(Bienvenue.nomPropre(""))
        // L'étape Google n'est posée qu'au patron, et seulement avec Google joignable.
        assertEquals(4, Bienvenue.reglages(RoleAppareil.PATRON, google = false).size)
        // With Google reachable, the patron's Google step sits second, at index 1; the POSTE role
        // is never asked for a name.
        assertEquals(ReglageAccueil.GOOGLE, Bienvenue.reglages(RoleAppareil.PATRON, google = true)[1])
        assertFalse(ReglageAccueil.NOM in Bienvenue.reglages(RoleAppareil.POSTE, google = true))
        // While the Google step is not settled, empty input does not let the flow move on.
        assertFalse(Bienvenue.peutAvancer(ReglageAccueil.GOOGLE, "", googleTranche = false))
    }

    @Test
    fun laRechercheDesReglagesTrouveParMotEtNeTrouveRienSinon() {
        // All three flags true yields the full index; with the first flag false, as below, the
        // shop pages are left out.
        val entrees = IndexReglages.cibles(true, true, true).map { it.reglage }
        // "papier" is not in the key yet finds "imprimante", so matching reaches words attached to
        // an entry, not just its key.
        assertEquals(listOf("imprimante"), RechercheReglages.filtrer(entrees, "papier").map { it.cle })
        assertTrue(RechercheReglages.filtrer(entrees, "zzz").isEmpty())
        // A blank query returns the whole list in its original order rather than an empty result.
        assertEquals(entrees, RechercheReglages.filtrer(entrees, "  "))
        // Hors boutique, les pages de la boutique ne sont pas proposées.
        assertTrue(IndexReglages.cibles(false, true, true).none { it.reglage.cle == "imprimante" })
    }

    @Test
    fun laCalculatriceCalculeEtRefuseLaDivisionParZero() {
        var e = Calculatrice.tout()
        // Digits arrive one key at a time: 1 then 2 builds 12, and 12 × 3 displays 36.
        for (c in "12") e = Calculatrice.chiffre(e, c)
        e = Calculatrice.operateur(e, Calculatrice.Operateur.FOIS)
        e = Calculatrice.chiffre(e, '3')
        assertEquals("36", Calculatrice.egal(e).affichage)
        e = Calculatrice.operateur(Calculatrice.chiffre(Calculatrice.tout(), '5'), Calculatrice.Operateur.DIVISE)
        // 5 ÷ 0 sets the error flag and shows the fixed error message instead of a number.
        val erreur = Calculatrice.egal(Calculatrice.chiffre(e, '0'))
        assertTrue(erreur.erreur)
        assertEquals(Calculatrice.MESSAGE_ERREUR, erreur.affichage)
    }

    @Test
    fun laCalculatriceEcritLesGrandsProduitsEnEntier() {
        // Un grand produit s'écrit en chiffres, sans plafond ni exposant.
        fun produit(a: String, b: String): String {
            var e = Calculatrice.tout()
            // A comma in the operand string is sent as the decimal-separator key, so "100,5"
            // enters 100.5.
            for (c in a) e = if (c == ',') Calculatrice.virgule(e) else Calculatrice.chiffre(e, c)
            e = Calculatrice.operateur(e, Calculatrice.Operateur.FOIS)
            for (c in b) e = if (c == ',') Calculatrice.virgule(e) else Calculatrice.chiffre(e, c)
            return Calculatrice.egal(e).affichage
        }
        // 123456789 × 100.5 = 12345678900 + 61728394.5 = 12407407294.5, shown with a comma.
        assertEquals("12407407294,5", produit("123456789", "100,5"))
        // 999999999999² = 10²⁴ − 2·10¹² + 1 = 999999999998000000000001, which has 24 digits; only
        // the prefix and the length are checked.
        val neufs = produit("999999999999", "999999999999")
        assertTrue(neufs, neufs.startsWith("9999999999980000") && neufs.length == 24)
    }

    @Test
    fun uneMiseAJourNestAnnonceeQuePlusRecenteEtLeVerrouApresLaGrace() {
        // Only a strictly higher code is announced; an equal code is not.
        assertTrue(Annonces.doitAnnoncer(26110920, 26110921))
        assertFalse(Annonces.doitAnnoncer(26110920, 26110920))
        // With the lock off, the app never locks, even after a long absence; with it on and no
        // recorded time, it locks at once.
        assertFalse(Verrou.doitVerrouiller(false, 0L, 10_000_000L))
        assertTrue(Verrou.doitVerrouiller(true, null, 0L))
        // One millisecond inside the grace period leaves the app open and one millisecond past it
        // locks; the exact boundary is not checked.
        assertFalse(Verrou.doitVerrouiller(true, 1_000L, 1_000L + Verrou.GRACE_MILLIS - 1))
        assertTrue(Verrou.doitVerrouiller(true, 1_000L, 1_000L + Verrou.GRACE_MILLIS + 1))
    }
}

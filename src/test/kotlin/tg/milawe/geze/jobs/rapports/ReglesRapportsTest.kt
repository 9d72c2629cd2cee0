package tg.milawe.geze.jobs.rapports

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tg.milawe.geze.domain.ActionJournal
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.BrouillonVente
import tg.milawe.geze.domain.FiltreJournal
import tg.milawe.geze.domain.Journal
import tg.milawe.geze.domain.LigneBrouillon
import tg.milawe.geze.domain.Rapports
import tg.milawe.geze.domain.ResultatVente
import tg.milawe.geze.domain.TypeRapport
import tg.milawe.geze.domain.Ventes

/**
 * Les règles sous le journal et les rapports : qui a fait quoi (une vente annulée compte deux
 * fois, son encaissement une seule, un auteur inconnu ne s'invente pas), et les rapports offerts
 * selon l'activité.
 */
@RunWith(RobolectricTestRunner::class)
class ReglesRapportsTest {

    private fun vente(numero: Int, par: String?): ResultatVente.Prete {
        val brouillon = BrouillonVente("caisse", listOf(LigneBrouillon("Savon", 3, 500)), encaisse = 1_500)
        var n = 0
        val prete = Ventes.preparer(brouillon, numero, null, emptyList(), 1_000L * numero) { "id-$numero-${n++}" }
            as ResultatVente.Prete
        return prete.copy(vente = prete.vente.copy(modifiePar = par))
    }

    @Test
    fun leJournalDitQuiSansRienInventer() {
        val faite = vente(1, par = "op-awa")
        val annulee = vente(2, par = null).let { it.copy(vente = it.vente.copy(supprimeLe = 9_000L, annulePar = null)) }
        val lignes = Journal.lignes(
            ventes = listOf(faite.vente, annulee.vente),
            lignesVente = faite.lignes + annulee.lignes,
            operations = listOfNotNull(faite.operation, annulee.operation),
            ajustements = emptyList(), services = emptyList(), articles = emptyList(),
        )
        // Deux ventes et une annulation ; les encaissements des ventes n'y sont pas deux fois.
        assertEquals(3, lignes.size)
        assertEquals(2, lignes.count { it is ActionJournal.VenteFaite })
        val noms = mapOf("op-awa" to "Awa")
        val qui = lignes.associate { Journal.texteDe(it, noms).titre to Journal.texteDe(it, noms).qui }
        assertEquals("Awa", qui.getValue("Vente N° ${Ventes.numeroTexte(1, null)}"))
        assertEquals(Journal.PATRON, qui.getValue("Vente N° ${Ventes.numeroTexte(2, null)}"))
        assertEquals(Journal.SANS_AUTEUR, qui.getValue("Vente N° ${Ventes.numeroTexte(2, null)} annulée"))
        // Le filtre porte sur l'auteur : Awa n'a fait qu'une vente.
        assertEquals(1, Journal.filtrer(lignes, FiltreJournal.Une("op-awa")).size)
        // Une personne qui n'a plus de nom connu reste « archivée ».
        assertEquals(Journal.ARCHIVEE, Journal.texteDe(lignes.first { it.operateurId == "op-awa" }, emptyMap()).qui)
    }

    @Test
    fun lesRapportsOffertsSuiventLActivite() {
        val boutique = Rapports.pourLeMobile(Activite.BOUTIQUE)
        val parking = Rapports.pourLeMobile(Activite.PARKING)
        val personnel = Rapports.pourLeMobile(Activite.PERSONNEL)
        assertTrue(TypeRapport.PRODUITS in boutique && TypeRapport.CROISE in boutique)
        assertFalse(TypeRapport.ENGINS in boutique)
        // Le parking ne vend rien : ni produits ni croisement, mais ses engins.
        assertTrue(TypeRapport.ENGINS in parking)
        assertFalse(TypeRapport.PRODUITS in parking || TypeRapport.CROISE in parking)
        assertFalse(TypeRapport.ENGINS in personnel || TypeRapport.PRODUITS in personnel)
        assertTrue(TypeRapport.CATEGORIES in personnel)
    }
}

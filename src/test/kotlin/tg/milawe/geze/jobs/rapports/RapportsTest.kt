package tg.milawe.geze.jobs.rapports

import java.nio.file.Files
import java.util.UUID
import kotlinx.coroutines.runBlocking
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.compose.ui.test.hasText
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tg.milawe.geze.ui.Granularite
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.PourFlux
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.TypeRapport
import tg.milawe.geze.stubs.PdfNatif

/**
 * Tâches 98 à 101 et 103 : l'analyse par période, les rapports (type, période, tout l'historique),
 * un rapport partagé en CSV et en Excel, toutes les opérations enregistrées en CSV et en PDF, et le
 * journal de qui a fait quoi.
 */
class RapportsTest : DepartBoutique() {

    /** Le CSV de Gézé (UTF-16 avec BOM, « ; »), en rangées de champs, les titres compris. */
    private fun rangees(octets: ByteArray) =
        String(octets, Charsets.UTF_16).lines().filter { it.isNotBlank() }.map { it.split(';') }

    @Test
    fun job98_lAnalyseMontreCeQuiSEstVenduEtChangeDePeriode() {
        entrerEnPatron()
        vendre("Savon", 3, 500)
        toucher("Analyse")
        attendre("CE QUI S'EST VENDU")
        attendre("Savon")
        attendre("3 unités · vendu 1 fois")
        // La période passe à l'année : le même article y est encore.
        toucherAction("Période")
        toucher("Année")
        regle.waitUntil(30_000) { modele.analyse.value.granularite == Granularite.ANNEE }
        attendre("3 unités · vendu 1 fois")
    }

    @Test
    fun job98_unArticleQuiPorteLeNomDUneCategorieNeFaitPasTomberLAnalyse() {
        // Le ciment se vend, et ses achats sont notés sous la catégorie « Ciment » : l'analyse montre les deux.
        entrerEnPatron()
        val ciment = Categorie(UUID.randomUUID().toString(), "Ciment", "tag", PourFlux.SORTIE, 0, 0)
        runBlocking { graphe.categories.ajouter(ciment) }
        runBlocking { graphe.operations.modifier(noter("Sacs de ciment", TypeOperation.SORTIE, 20_000).copy(categorieId = ciment.id)) }
        vendre("Ciment", 2, 5_000)
        toucher("Analyse")
        attendre("2 unités · vendu 1 fois")
        regle.waitUntil(30_000) { regle.onAllNodes(hasText("Ciment")).fetchSemanticsNodes().size >= 2 }
    }

    @Test
    fun job99_job100_leRapportDesProduitsSurToutLHistoriquePartEnCsvEtEnExcel() {
        entrerEnPatron()
        vendre("Savon", 3, 500)
        vendre("Bougie", 2, 150, numero = 2)
        toucher("Analyse")
        toucherNomme("Rapports et export")
        attendre("PDF, Excel et CSV, à partager")
        toucherNomme("Produits")
        regle.waitUntil(30_000) { modele.rapports.value.type == TypeRapport.PRODUITS }
        toucherAction("Changer la période")
        toucher("Tout")
        attendre("EN BREF")
        attendre("Bougie")
        // Tâche 100 : le CSV partagé a une rangée par article vendu.
        toucherAction("Fichier CSV")
        toucher("Partager le CSV")
        val (type, csv) = fichierPartage()
        assertEquals("text/csv", type)
        val articles = rangees(csv.readBytes()).map { it.first().trim('"') }
        assertTrue(articles.toString(), "Savon" in articles && "Bougie" in articles)
        // Puis le classeur Excel, lisible comme un zip de feuilles.
        toucherAction("Fichier Excel")
        toucher("Partager l’Excel")
        val (typeX, xlsx) = fichierPartage()
        assertTrue(typeX, typeX.endsWith("spreadsheetml.sheet"))
        ZipFile(xlsx).use { zip ->
            val texte = zip.entries().toList().joinToString { zip.getInputStream(it).readBytes().decodeToString() }
            assertTrue("Savon" in texte && "Bougie" in texte)
        }
    }

    @Test
    @Config(shadows = [PdfNatif::class])
    fun job101_toutesLesOperationsSEnregistrentEnCsvEtEnPdf() {
        entrerEnPatron()
        noter("Loyer du magasin", TypeOperation.SORTIE, 30_000)
        noter("Apport du patron", TypeOperation.ENTREE, 50_000)
        ouvrirReglage("Exportation")
        toucher("CSV")
        val fichier = enregistrerDans(Files.createTempDirectory("export").toFile())
        message("Enregistré dans votre téléphone")
        assertTrue(fichier.name, fichier.name.endsWith(".csv"))
        val designations = rangees(fichier.readBytes()).drop(1).map { it[8] }
        assertEquals(setOf("Loyer du magasin", "Apport du patron"), designations.filter { it.isNotEmpty() }.toSet())
        // Le relevé complet, en PDF.
        toucher("PDF")
        val pdf = enregistrerDans(fichier.parentFile)
        message("Enregistré dans votre téléphone")
        assertTrue(pdf.name, pdf.name.endsWith(".pdf"))
        assertTrue(pdf.readText(Charsets.ISO_8859_1).startsWith("%PDF"))
    }

    @Test
    fun job103_leJournalDitQuiAFaitQuoi() {
        entrerEnPatron()
        vendre("Savon", 3, 500)
        toucher("Journal")
        attendre("Qui a fait quoi, et quand")
        attendre("Vente N°", sousChaine = true)
        // Le patron a fait la vente : son filtre la garde.
        toucher("Patron")
        attendre("Vente N°", sousChaine = true)
        assertTrue(present("Patron · ", sousChaine = true))
    }

    @Test
    fun unRapportSansRienSurLaPeriodeLeDitEtNeSePartagePas() {
        entrerEnPatron()
        toucher("Analyse")
        toucherNomme("Rapports et export")
        attendre("Rien sur cette période. Change la période au-dessus, ou choisis un autre rapport.")
        toucher("CSV")
        toucher("Partager le CSV")
        regle.waitForIdle()
        assertNull(shadowOf(activite).nextStartedActivity)
    }
}

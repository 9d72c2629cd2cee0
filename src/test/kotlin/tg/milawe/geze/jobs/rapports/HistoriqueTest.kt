package tg.milawe.geze.jobs.rapports

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import tg.milawe.geze.domain.TypeOperation

/**
 * Tâches 95 à 97 : l'historique cherché et filtré, la sélection partagée en CSV et en Excel, et
 * la première ligne supprimable qui montre le geste, une seule fois.
 */
class HistoriqueTest : DepartBoutique() {

    private fun chercher(mot: String) {
        toucher("Historique")
        toucher("Chercher")
        regle.onNode(hasSetTextAction()).performTextInput(mot)
    }

    @Test
    fun job95_laRechercheEtLeFiltreDeTypeTrientLHistorique() {
        entrerEnPatron()
        noter("Loyer du magasin", TypeOperation.SORTIE, 30_000)
        noter("Apport du patron", TypeOperation.ENTREE, 50_000)
        noter("Transport des cartons", TypeOperation.SORTIE, 2_000)
        toucher("Historique")
        attendre("Apport du patron")
        // Le filtre « sortie » ne garde que l'argent sorti.
        toucher("sortie")
        attendre("2 opérations")
        assertFalse(present("Apport du patron"))
        assertTrue(present("Loyer du magasin") && present("Transport des cartons"))
        // Puis un mot cherché : une seule opération reste.
        toucher("Chercher")
        regle.onNode(hasSetTextAction()).performTextInput("loyer")
        attendre("1 opération")
        assertFalse(present("Transport des cartons"))
        // « Tout effacer » rend tout l'historique.
        toucher("Tout effacer")
        attendre("Apport du patron")
    }

    @Test
    fun job96_laSelectionPartEnCsvEtEnClasseurExcel() {
        entrerEnPatron()
        noter("Loyer du magasin", TypeOperation.SORTIE, 30_000)
        noter("Apport du patron", TypeOperation.ENTREE, 50_000)
        chercher("loyer")
        attendre("1 opération")
        toucher("CSV")
        val (type, csv) = fichierPartage()
        assertEquals("text/csv", type)
        // UTF-16 avec son BOM, pour Excel ; une rangée par opération trouvée, sous les titres.
        val lignes = csv.readText(Charsets.UTF_16).lines().filter { it.isNotBlank() }.map { it.split(';') }
        assertEquals(listOf(listOf("Sortie", "30000", "Loyer du magasin")), lignes.drop(1).map { listOf(it[3], it[4], it[8]) })
        // Le classeur : les colonnes à exporter se cochent, puis il part en .xlsx lisible.
        toucher("Excel")
        toucher("Exporter")
        val (typeX, xlsx) = fichierPartage()
        assertTrue(typeX, typeX.endsWith("spreadsheetml.sheet"))
        ZipFile(xlsx).use { zip ->
            val feuilles = zip.entries().toList().filter { it.name.startsWith("xl/worksheets/") }
            assertTrue(feuilles.isNotEmpty())
            val texte = zip.entries().toList().joinToString { zip.getInputStream(it).readBytes().decodeToString() }
            assertTrue("Loyer du magasin" in texte)
            assertFalse("Apport du patron" in texte)
        }
    }

    @Test
    fun uneRechercheSansResultatLeDitEtNeProposeAucunExport() {
        entrerEnPatron()
        noter("Loyer du magasin", TypeOperation.SORTIE, 30_000)
        chercher("loyre")
        attendre("Aucun résultat.\nEssayez d'autres mots ou filtres.")
        assertFalse(present("CSV") || present("Excel"))
    }

    @Test
    fun laPremiereLigneSupprimableMontreLeGesteUneSeuleFois() {
        entrerEnPatron()
        noter("Loyer du magasin", TypeOperation.SORTIE, 30_000)
        assertFalse(graphe.pedagogie.lireSwipeMontre())
        chercher("loyer")
        attendre("Loyer du magasin")
        // Le geste joué, la leçon est retenue : elle ne se rejoue plus.
        regle.waitUntil(30_000) { graphe.pedagogie.lireSwipeMontre() }
    }
}

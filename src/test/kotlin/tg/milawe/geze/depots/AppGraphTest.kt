package tg.milawe.geze.depots

import android.graphics.BitmapFactory
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import tg.milawe.geze.DessinDocument
import tg.milawe.geze.FabriqueViewModel
import tg.milawe.geze.GezeApp
import tg.milawe.geze.appGraph
import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.RecuPdf
import tg.milawe.geze.domain.StyleLigne
import tg.milawe.geze.ui.GezeViewModel

/** Le graphe tel que GezeApp le bâtit au démarrage (l'application vient du manifeste). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppGraphTest {

    private val app: GezeApp = ApplicationProvider.getApplicationContext()
    private val graph get() = app.appGraph

    @Before
    fun travauxDeTest() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
    }

    @Test
    fun unCompteEcritSeRelitEtSArchive() = runBlocking {
        // Le semis de la base pose le Portefeuille : c'est le compte standard.
        val portefeuille = graph.comptes.compteStandard()
        assertEquals("Portefeuille", portefeuille.nom)
        graph.comptes.ajouter(portefeuille.copy(id = "momo", nom = "Mobile money", creeLe = portefeuille.creeLe + 1))
        assertEquals(listOf("Portefeuille", "Mobile money"), graph.comptes.observerTous().first().map { it.nom })
        graph.comptes.archiver("momo", 5L)
        assertEquals(listOf("momo"), graph.comptes.observerArchives().first().map { it.id })
        assertEquals(2, graph.lireCarnetBrut().comptes.size)
    }

    @Test
    fun laRemonteeSArmeSeulementAppairee() {
        val travail = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("remontee").get().single().state }
        graph.planRemontee.appliquer(true)
        assertEquals(WorkInfo.State.ENQUEUED, travail())
        graph.planRemontee.appliquer(false)
        assertEquals(WorkInfo.State.CANCELLED, travail())
    }

    @Test
    fun unRecuSeDessineEnPdfEnPngEtEnRaster() {
        val recu = RecuPdf.ticketTexte(listOf(LigneRendue("BOUTIQUE AMA", StyleLigne.GRAS), LigneRendue("Total 2 500 F")), 58)
        val pdf = ByteArrayOutputStream().also { DessinDocument.enPdf(it, recu, graph.vignettes()) }.toByteArray()
        assertEquals("%PDF", String(pdf, 0, 4))
        val png = ByteArrayOutputStream().also { DessinDocument.enImage(it, recu, graph.vignettes()) }.toByteArray()
        val image = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertTrue(image.width > 0 && image.height > 0)
        // 58 mm : 384 points, soit 48 octets par ligne de raster, avec de l'encre pour le texte.
        val octets = graph.dessin.enEscPosNoirEtBlanc(recu, 58)
        assertTrue(octets.size > 48 * 10 && octets.any { it != 0.toByte() })
    }

    @Test
    fun laFabriqueBatitLeModeleSurLeGraphe() {
        val modele = FabriqueViewModel(graph).create(GezeViewModel::class.java)
        assertEquals(graph.activite.lire(), modele.activite.value)
    }

    @Test
    fun effacerToutVideLaBaseEtGardeLaLicence() = runBlocking {
        graph.boutique.ecrireNom("Chez Ama")
        graph.licence.premierRegard(5)
        assertTrue(graph.effacerTout() >= 1)
        assertEquals("", graph.boutique.lireNom())
        assertTrue(graph.licence.lire().ancienneInstallation)
        assertEquals(0, graph.lireCarnetBrut().comptes.size)
    }
}

/*
 * Runs the application graph that GezeApp builds, under Robolectric, through account storage,
 * pairing and two-way sync with a local server, receipt rendering to PNG, monochrome raster bytes
 * and PDF, the view-model factory, and a full wipe. Every test reaches the graph through the same
 * application getter, and suspending repository calls run inside runBlocking. The sync test owns a
 * local server for its whole body and stops it in a finally block.
 */
package tg.milawe.geze.depots

import android.graphics.BitmapFactory
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import java.util.zip.InflaterInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tg.milawe.geze.DessinDocument
import tg.milawe.geze.FabriqueViewModel
import tg.milawe.geze.GezeApp
import tg.milawe.geze.stubs.PdfNatif
import tg.milawe.geze.appGraph
import tg.milawe.geze.data.ClientRemontee
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.LotRemontee
import tg.milawe.geze.domain.RecuPdf
import tg.milawe.geze.domain.StyleLigne
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.stubs.ServeurLocal
import tg.milawe.geze.ui.GezeViewModel

/** Le graphe tel que GezeApp le bâtit au démarrage (l'application vient du manifeste). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppGraphTest {

    /**
     * The test context is cast to GezeApp, so the manifest must declare that application class or
     * this field fails at construction.
     */
    private val app: GezeApp = ApplicationProvider.getApplicationContext()
    /**
     * A getter rather than a stored value, so each access reads whatever graph the application
     * currently holds.
     */
    private val graph get() = app.appGraph

    @Test
    fun unCompteEcritSeRelitEtSArchive() = runBlocking {
        // Le semis de la base pose le Portefeuille : c'est le compte standard.
        val portefeuille = graph.comptes.compteStandard()
        assertEquals("Portefeuille", portefeuille.nom)
        // The copy gets a new id and a creation time one later than the wallet's, and the next
        // assertion expects it listed second.
        graph.comptes.ajouter(portefeuille.copy(id = "momo", nom = "Mobile money", creeLe = portefeuille.creeLe + 1))
        assertEquals(listOf("Portefeuille", "Mobile money"), graph.comptes.observerTous().first().map { it.nom })
        // Archiving by id moves the account into the archived list, yet the raw-book check below
        // still counts both rows, so archiving keeps the record.
        graph.comptes.archiver("momo", 5L)
        assertEquals(listOf("momo"), graph.comptes.observerArchives().first().map { it.id })
        assertEquals(2, graph.lireCarnetBrut().comptes.size)
    }

    @Test
    fun unPosteAppaireRemonteSesEcrituresEtDescendLesVentesDesAutres() = runBlocking {
        // La base ouverte d'abord, comme au démarrage de l'appli : le suivi des tables est posé avant la première écriture.
        val standard = graph.comptes.compteStandard()
        // The same server address serves the owner's client and the guest station below; the
        // finally block stops the server even when an assertion fails.
        val serveur = ServeurLocal().demarrer()
        try {
            val patron = graph.clientDistant(serveur.adresse, null)
            // The cast expects a Posee answer; any other result fails the test here, and the
            // returned secret is what the later poll needs.
            val secret = (patron.demanderAppairage("111", "Chez Awa", Activite.BOUTIQUE.name) as ResultatDemande.Posee).secret
            // The request is accepted on the server before polling, which is why the poll yields
            // Su with a non-null pairing.
            serveur.trancher("111", accepter = true)
            val apparie = (patron.nouvellesDemande("111", secret) as ResultatNouvelles.Su).appairage!!
            // Storing the pairing is what lets the next write be uploaded.
            graph.remontee.poserAppairage(AppairageActif(serveur.adresse, apparie.jeton, apparie.boutiqueId, Activite.BOUTIQUE))
            // Une écriture suffit : GezeApp a démarré la remontée sur écriture.
            graph.comptes.ajouter(standard.copy(id = "caisse", nom = "Caisse", activite = Activite.BOUTIQUE))
            // Polls up to 300 times with 50 ms sleeps, about 15 seconds, and stops sleeping once a
            // successful upload is recorded.
            repeat(300) { if (graph.remontee.derniereReussite() == null) Thread.sleep(50) }
            assertNotNull(graph.remontee.derniereReussite())

            // La vente d'un poste invité descend ici, par le descendeur du graphe.
            val invitation = graph.clientDistant(serveur.adresse, apparie.jeton).inviterPoste() as ResultatInvitation.Ouverte
            val poste = patron.rejoindre(invitation.defi, "222", Activite.BOUTIQUE) as ResultatAppairage.Apparie
            val vente = Vente(id = "v1", numero = 1, creeLe = 1_000, modifieLe = 1_000)
            // A batch holding only the one sale; every other list is empty.
            val lot = LotRemontee(Devise.XOF, emptyList(), emptyList(), emptyList(), emptyList(), listOf(vente), emptyList(),
                emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), 1_000)
            // Sent with the guest's own token and shop id, so the sale arrives here as another
            // station's write.
            ClientRemontee(serveur.adresse, poste.jeton).envoyer(lot, poste.boutiqueId, 2_000, "Chez Awa", "Africa/Lome", "", "")
            // One download pass must report A_JOUR and leave the guest's sale in this database.
            assertEquals(TourDescente.A_JOUR, graph.descendeur.descendre())
            assertEquals(listOf("v1"), graph.lireCarnetBrut().ventes.map { it.id })
        } finally {
            serveur.arreter()
        }
    }

    @Test
    fun unRecuSeDessineEnPngEtEnRaster() {
        val recu = RecuPdf.ticketTexte(listOf(LigneRendue("BOUTIQUE AMA", StyleLigne.GRAS), LigneRendue("Total 2 500 F")), 58)
        // The PNG is written into memory and decoded back; a non-empty bitmap proves it is a
        // readable image.
        val png = ByteArrayOutputStream().also { DessinDocument.enImage(it, recu, graph.vignettes()) }.toByteArray()
        val image = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertTrue(image.width > 0 && image.height > 0)
        // 58 mm : 384 points, soit 48 octets par ligne de raster, avec de l'encre pour le texte.
        val octets = graph.dessin.enEscPosNoirEtBlanc(recu, 58)
        // More than ten raster rows of 48 bytes, and at least one non-zero byte, meaning some ink
        // was laid down.
        assertTrue(octets.size > 48 * 10 && octets.any { it != 0.toByte() })
    }

    /** La page PDF a la taille du reçu, et le texte y est dessiné (l'image de la page n'est pas blanche). */
    @Test
    @Config(shadows = [PdfNatif::class])
    fun unRecuSeDessineEnPdf() {
        val recu = RecuPdf.ticketTexte(listOf(LigneRendue("BOUTIQUE AMA", StyleLigne.GRAS), LigneRendue("Total 2 500 F")), 58)
        val pdf = ByteArrayOutputStream().also { DessinDocument.enPdf(it, recu, graph.vignettes()) }.toByteArray()
        // ISO-8859-1 maps each byte to one character, so string indices equal byte offsets, which
        // the stream slicing below relies on.
        val texte = String(pdf, Charsets.ISO_8859_1)
        assertTrue(texte.startsWith("%PDF") && "/Count 1 " in texte)
        // The page box uses the receipt size rounded up, so a width of 200.3 would appear as 201.
        assertTrue("/MediaBox [0 0 ${Math.ceil(recu.largeur.toDouble()).toInt()} ${Math.ceil(recu.hauteur.toDouble()).toInt()}]" in texte)
        // Takes the first stream marker after the image subtype and skips past it to the first
        // byte of the compressed image data.
        val debut = texte.indexOf("stream\n", texte.indexOf("/Subtype /Image")) + "stream\n".length
        val pixels = InflaterInputStream(pdf.inputStream(debut, pdf.size - debut)).readBytes()
        // Any byte other than 0xFF means at least one pixel is not white.
        assertTrue(pixels.any { it != 0xFF.toByte() })
    }

    @Test
    fun laFabriqueBatitLeModeleSurLeGraphe() {
        val modele = FabriqueViewModel(graph).create(GezeViewModel::class.java)
        // The model built by the factory must start from the activity already stored in the graph.
        assertEquals(graph.activite.lire(), modele.activite.value)
    }

    @Test
    fun effacerToutVideLaBaseEtGardeLaLicence() = runBlocking {
        graph.boutique.ecrireNom("Chez Ama")
        graph.licence.premierRegard(5)
        // Room refuse le fil principal ; le modèle l'appelle sur fond.
        assertTrue(withContext(Dispatchers.IO) { graph.effacerTout() } >= 1)
        // After the wipe the shop name reads back as an empty string.
        assertEquals("", graph.boutique.lireNom())
        // The licence state outlives the wipe: the first look recorded above still marks an
        // earlier install.
        assertTrue(graph.licence.lire().ancienneInstallation)
        assertEquals(0, graph.lireCarnetBrut().comptes.size)
    }
}

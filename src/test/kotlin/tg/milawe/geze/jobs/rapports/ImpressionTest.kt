package tg.milawe.geze.jobs.rapports

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.ToneGenerator
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintManager
import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToneGenerator
import tg.milawe.geze.domain.ImprimanteConnue
import tg.milawe.geze.stubs.PdfNatif

/**
 * Tâches 102, 104 à 106, 108 et 109 : l'impression par le téléphone, l'imprimante thermique réglée
 * (autorisation, appairées, choix, papier, réglages Bluetooth, oubli), sa bande d'essai, le ticket
 * de vente imprimé, le dessin du ticket (en-tête, pied, logo) et le signal de vente (bip,
 * vibration), depuis le départ de l'application.
 */
class ImpressionTest : DepartBoutique() {

    /** La gestion d'impression du téléphone : retient chaque document qu'on lui confie. */
    @Implements(PrintManager::class)
    class ImpressionDuTelephone {
        @Implementation
        fun print(nom: String, adaptateur: PrintDocumentAdapter, attributs: PrintAttributes?): PrintJob? {
            demandes += nom to adaptateur
            return null
        }

        companion object {
            val demandes = mutableListOf<Pair<String, PrintDocumentAdapter>>()
        }
    }

    /** Contient-il la suite [motif] ? */
    private fun ByteArray.contient(motif: ByteArray) =
        (0..size - motif.size).any { i -> motif.indices.all { this[i + it] == motif[it] } }

    private fun ByteArray.contient(texte: String) = contient(texte.toByteArray(Charsets.US_ASCII))

    /** Retour (touche arrière) jusqu'aux onglets, l'onglet Ventes, puis le ticket de la vente [numero] ouvert. */
    private fun ouvrirTicket(numero: Int) {
        repeat(3) { if (!present("Ventes")) regle.runOnUiThread { activite.onBackPressedDispatcher.onBackPressed() } }
        toucher("Ventes")
        toucherNomme("Ticket $numero")
        attendre("Le ticket")
    }

    @Test
    @Config(shadows = [ImpressionDuTelephone::class, PdfNatif::class])
    fun job102_sansImprimanteLeTicketPasseParLImpressionDuTelephone() {
        ImpressionDuTelephone.demandes.clear()
        entrerEnPatron()
        vendre("Savon", 3, 500)
        ouvrirTicket(1)
        toucher("Imprimer")
        regle.waitUntil(30_000) { ImpressionDuTelephone.demandes.isNotEmpty() }
        val (nom, adaptateur) = ImpressionDuTelephone.demandes.single()
        assertTrue(nom, nom.startsWith("Reçu N° "))
        // La mise en page annonce une seule page, sous le nom du reçu.
        var info: PrintDocumentInfo? = null
        adaptateur.onLayout(null, PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(), null,
            object : PrintDocumentAdapter.LayoutResultCallback() {
                override fun onLayoutFinished(i: PrintDocumentInfo, change: Boolean) { info = i }
            }, null)
        assertEquals(nom, info!!.name)
        assertEquals(1, info?.pageCount)
        // Puis le document écrit pour le système : un PDF d'une page.
        val pdf = File.createTempFile("recu", ".pdf")
        var fini: Array<out PageRange>? = null
        ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_WRITE).use { destination ->
            adaptateur.onWrite(arrayOf(PageRange.ALL_PAGES), destination, null,
                object : PrintDocumentAdapter.WriteResultCallback() {
                    override fun onWriteFinished(pages: Array<out PageRange>) { fini = pages }
                })
        }
        assertEquals(PageRange.ALL_PAGES, fini?.single())
        val texte = pdf.readText(Charsets.ISO_8859_1)
        assertTrue(texte.startsWith("%PDF") && "/Count 1 " in texte)
    }

    @Test
    fun job105_laBandeDEssaiSortSurLImprimanteChoisie() {
        entrerEnPatron()
        val recueil = choisirImprimante()
        toucher("Imprimer un essai sur MTP-II")
        message("Bande de test envoyée")
        val octets = recueil.lus()
        assertTrue(octets.contient("Test d'impression r"))
        // Le QR d'essai part en commande QR de l'imprimante (GS ( k), avec son texte.
        assertTrue(octets.contient(byteArrayOf(0x1D, 0x28, 0x6B)) && octets.contient("GEZE-TEST-QR"))
    }

    @Test
    fun job106_leTicketDeLaVenteSortEnTexteSurLImprimante() {
        entrerEnPatron()
        val recueil = choisirImprimante()
        vendre("Savon", 3, 500)
        ouvrirTicket(1)
        toucherNomme("Imprimer le ticket")
        message("Ticket envoyé à l'imprimante")
        assertTrue(recueil.lus().contient("Savon"))
    }

    @Test
    fun job108_leTicketPrendLeNomLePiedEtLeLogoChoisis() {
        entrerEnPatron()
        // L'imprimante, déjà choisie (tâche 104).
        val recueil = appairerImprimante()
        regle.runOnUiThread { modele.choisirImprimante(ImprimanteConnue("MTP-II", "66:02:BD:06:18:7B")) }
        ouvrirReglage("Ticket")
        attendre("Choisir un logo")
        regle.onAllNodes(hasSetTextAction())[0].performTextReplacement("Chez Ama")
        regle.onAllNodes(hasSetTextAction())[3].performTextReplacement("Merci, a bientot")
        regle.waitUntil(5_000) { graphe.boutique.lireNom() == "Chez Ama" && graphe.boutique.lirePied() == "Merci, a bientot" }
        // Le logo : une image choisie dans le téléphone.
        val image = File.createTempFile("logo", ".png").apply {
            val dessin = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.BLACK) }
            outputStream().use { dessin.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        toucher("Choisir un logo")
        var demande: Intent? = null
        regle.waitUntil(30_000) {
            demande = shadowOf(activite).peekNextStartedActivityForResult()?.intent
            demande != null
        }
        regle.runOnUiThread {
            shadowOf(activite).receiveResult(demande, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        attendre("Changer le logo")
        assertTrue(graphe.boutique.aUnLogo())
        // Imprimé en haut du ticket : le ticket de la vente porte le logo en raster, puis le nom.
        regle.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        regle.waitUntil(5_000) { graphe.boutique.lireLogoImprime() }
        // Gézé relancé (un modèle neuf) : le logo et son impression se relisent.
        regle.runOnUiThread { activite.viewModelStore.clear() }
        regle.activityRule.scenario.recreate()
        vendre("Savon", 3, 500)
        ouvrirTicket(1)
        toucherNomme("Imprimer le ticket")
        message("Ticket envoyé à l'imprimante")
        val octets = recueil.lus()
        assertTrue(octets.contient(byteArrayOf(0x1D, 0x76, 0x30)))
        assertTrue(octets.contient("Chez Ama") && octets.contient("Merci, a bientot"))
    }

    @Test
    fun lImprimanteSeChoisitSeRegleEtSOublie() {
        entrerEnPatron()
        ouvrirReglage("Imprimante")
        attendre("Autoriser le Bluetooth")
        appairerImprimante()
        toucher("Autoriser le Bluetooth")
        toucherNomme("MTP-II")
        attendre("Imprimer un essai sur MTP-II")
        assertEquals("66:02:BD:06:18:7B", graphe.imprimante.lireAdresse())

        toucher("80 mm")
        regle.waitUntil(5_000) { graphe.imprimante.lireLargeurMm() == 80 }

        toucher("Associer une imprimante")
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activite).nextStartedActivity.action)

        toucher("Oublier cette imprimante")
        attendre("Aucune imprimante choisie")
        assertNull(graphe.imprimante.lireAdresse())
    }

    @Test
    fun leSignalDeVenteSeRegleBipEtVibration() {
        entrerEnPatron()
        ouvrirReglage("Signal de vente")
        attendre("Bip et vibration")
        val signal = activite.getSharedPreferences("signal_vente", Context.MODE_PRIVATE)
        // Le bip coupé : il ne reste que la vibration.
        regle.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        attendre("Vibration seule")
        assertFalse(signal.getBoolean("son", true))
        // Le bip rallumé se fait entendre une fois, pour confirmer.
        ShadowToneGenerator.reset()
        regle.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        attendre("Bip et vibration")
        assertEquals(ToneGenerator.TONE_PROP_ACK, ShadowToneGenerator.getPlayedTones().last().type())
        // La vibration coupée aussi : le bip seul.
        regle.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        attendre("Bip seul")
        assertFalse(signal.getBoolean("vibration", true))
    }
}

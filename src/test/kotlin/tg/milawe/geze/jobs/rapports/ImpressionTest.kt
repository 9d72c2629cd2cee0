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
import androidx.compose.ui.test.performTextInput
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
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

/**
 * Tâches 104 et 109 : l'imprimante thermique réglée (autorisation, appairées, choix, papier, réglages
 * Bluetooth, oubli) et le signal de vente (bip, vibration), depuis le départ de l'application.
 */
class ImpressionTest : DepartBoutique() {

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

/*
 * Robolectric tests run ImprimanteBluetooth and the app graph against the test application's
 * shadowed Bluetooth adapter. Each test sets permission, adapter state and bonded devices through
 * shadows, then checks four things: the refusal a send returns, which bonded devices count as
 * printers, whether a long ticket reaches the socket intact, and how the stored paper width and
 * the view model react when no printer is chosen.
 */
package tg.milawe.geze.jobs.rapports

import android.Manifest
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.os.ParcelUuid
import androidx.test.core.app.ApplicationProvider
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import tg.milawe.geze.FabriqueViewModel
import tg.milawe.geze.GezeApp
import tg.milawe.geze.appGraph
import tg.milawe.geze.data.ImprimanteBluetooth
import tg.milawe.geze.domain.RefusImpression
import tg.milawe.geze.domain.libelleRefusImpression
import tg.milawe.geze.ui.GezeViewModel

/**
 * Les règles sur lesquelles l'impression thermique repose : ce que l'envoi refuse et pourquoi
 * (avec le message montré), les appareils tenus pour des imprimantes, l'envoi par tranches, et
 * une largeur de papier mal tapée.
 */
@RunWith(RobolectricTestRunner::class)
class ReglesImpressionTest {

    private val app: GezeApp = ApplicationProvider.getApplicationContext()
    private val imprimante = ImprimanteBluetooth(app)
    /**
     * The application's own adapter, so shadow changes made here are what ImprimanteBluetooth sees
     * when it runs.
     */
    private val adaptateur = app.getSystemService(BluetoothManager::class.java)!!.adapter

    private fun appareil(adresse: String, uuid: UUID?, classe: Int? = null): BluetoothDevice =
        ShadowBluetoothDevice.newInstance(adresse).also { a ->
            shadowOf(a).setName("Appareil $adresse")
            uuid?.let { shadowOf(a).setUuids(arrayOf(ParcelUuid(it))) }
            classe?.let { shadowOf(a).setBluetoothClass(BluetoothClass(it)) }
        }

    @Test
    fun lEnvoiDitPourquoiIlNePartPas() {
        // Sans la permission Bluetooth, rien n'est tenté.
        assertEquals(RefusImpression.PERMISSION_REFUSEE, imprimante.envoyer("66:02:BD:06:18:7B", byteArrayOf(1)))
        // Each setup from here clears exactly one refusal, so the next send reports the following
        // check: permission first, then adapter state, then bonded devices, then the address.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adaptateur).setEnabled(false)
        assertEquals(RefusImpression.BLUETOOTH_ETEINT, imprimante.envoyer("66:02:BD:06:18:7B", byteArrayOf(1)))
        // Turned back on so the refusal now comes from the bonded set, which is still empty.
        shadowOf(adaptateur).setEnabled(true)
        // Rien d'appairé, puis une autre imprimante appairée que celle retenue.
        assertEquals(RefusImpression.AUCUNE_APPAIREE, imprimante.envoyer("66:02:BD:06:18:7B", byteArrayOf(1)))
        // A bonded SPP device at another address turns AUCUNE_APPAIREE into INTROUVABLE for the
        // remembered address.
        shadowOf(adaptateur).setBondedDevices(setOf(appareil("11:22:33:44:55:66", ImprimanteBluetooth.SPP)))
        assertEquals(RefusImpression.INTROUVABLE, imprimante.envoyer("66:02:BD:06:18:7B", byteArrayOf(1)))
        // Chaque refus a sa phrase pour l'utilisateur.
        assertEquals("Le Bluetooth du téléphone est éteint.", libelleRefusImpression(RefusImpression.BLUETOOTH_ETEINT))
        // The label count matching the set size means no two refusals share a sentence.
        assertEquals(RefusImpression.entries.size, RefusImpression.entries.map(::libelleRefusImpression).toSet().size)
    }

    @Test
    fun seulsLesAppareilsAPortSerieSontDesImprimantes() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adaptateur).setBondedDevices(
            setOf(
                appareil("00:00:00:00:00:01", ImprimanteBluetooth.SPP),
                appareil("00:00:00:00:00:02", UUID.fromString("0000110b-0000-1000-8000-00805f9b34fb")),
                appareil("00:00:00:00:00:03", ImprimanteBluetooth.SPP, BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES),
                appareil("00:00:00:00:00:04", null),
            ),
        )
        // Only device 01 passes: 02 offers a different service UUID, 03 has SPP but a headphone
        // class, and 04 has no UUIDs.
        assertEquals(listOf("00:00:00:00:00:01"), imprimante.appairees().map { it.adresse })
    }

    @Test
    fun unTicketLongPartEnEntierParTranches() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adaptateur).setEnabled(true)
        val appareil = appareil("66:02:BD:06:18:7B", ImprimanteBluetooth.SPP)
        shadowOf(adaptateur).setBondedDevices(setOf(appareil))
        val recueil = DepartBoutique.Recueil()
        // Redirects the SPP socket of this device into the Recueil, so every byte sent can be read
        // back.
        shadowOf(appareil.createRfcommSocketToServiceRecord(ImprimanteBluetooth.SPP)).setOutputStream(recueil)
        // 600 bytes cycling through 0 to 250, so a dropped or reordered slice changes the array.
        val ticket = ByteArray(600) { (it % 251).toByte() }
        // A null result means no refusal.
        assertNull(imprimante.envoyer("66:02:BD:06:18:7B", ticket))
        assertArrayEquals(ticket, recueil.lus())
    }

    @Test
    fun uneLargeurInconnueRetombeSur58EtSansImprimanteRienNePart() = runBlocking {
        val graphe = app.appGraph
        // 76 is not kept as typed and reads back as 58, while 80 stays 80.
        graphe.imprimante.ecrireLargeurMm(76)
        assertEquals(58, graphe.imprimante.lireLargeurMm())
        graphe.imprimante.ecrireLargeurMm(80)
        assertEquals(80, graphe.imprimante.lireLargeurMm())
        // Aucune imprimante choisie : la bande d'essai ne part pas, et le motif le dit.
        val modele = FabriqueViewModel(graphe).create(GezeViewModel::class.java)
        assertEquals(RefusImpression.AUCUNE_CHOISIE, modele.imprimerTest())
        assertEquals(RefusImpression.AUCUNE_CHOISIE, modele.imprimerTicketOuvert())
    }
}

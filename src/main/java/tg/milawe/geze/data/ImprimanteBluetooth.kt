package tg.milawe.geze.data

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.io.IOException
import java.util.UUID
import tg.milawe.geze.depots.ImprimanteBtDepot
import tg.milawe.geze.domain.ImprimanteConnue
import tg.milawe.geze.domain.RefusImpression

/**
 * Impression thermique par Bluetooth classique : le ticket, déjà formé en octets,
 * est poussé à travers un canal série RFCOMM (SPP) ouvert vers l'imprimante
 * appairée.
 *
 *  - la permission [Manifest.permission.BLUETOOTH_CONNECT], exigée dès
 *    Android 12 (31), est contrôlée avant tout ;
 *  - l'envoi se fait par tranches courtes avec une micro-pause ;
 *  - les erreurs de connexion, d'interruption ou de permission remontent en
 *    [RefusImpression] plutôt qu'en exception ;
 *  - avant Android 12, la découverte est arrêtée avant la connexion.
 */
@SuppressLint("MissingPermission")
class ImprimanteBluetooth(private val context: Context) : ImprimanteBtDepot {

    /**
     * Below API 31 this returns true without any check, because BLUETOOTH_CONNECT is only enforced
     * from Android 12.
     */
    @SuppressLint("InlinedApi") // BLUETOOTH_CONNECT n'existe qu'à partir de l'API 31
    override fun permissionAccordee(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.BLUETOOTH_CONNECT,
            ) == PackageManager.PERMISSION_GRANTED

    /** L'adaptateur s'il existe sur l'appareil (le Bluetooth peut être absent). */
    private val adaptateur: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    /** Faux aussi quand l'appareil n'a pas de Bluetooth. */
    fun bluetoothAllume(): Boolean = adaptateur?.isEnabled == true

    /** Les appareils couplés qui ressemblent à une imprimante (port série). */
    override fun appairees(): List<ImprimanteConnue> {
        if (!permissionAccordee()) return emptyList()
        val ad = adaptateur ?: return emptyList()
        // Any exception while reading the paired devices, such as a SecurityException, gives an
        // empty list instead of reaching the caller.
        return runCatching {
            // A device whose uuids is null is dropped, as is one that does not advertise SPP.
            ad.bondedDevices.orEmpty()
                // On ne garde que ce qui expose un port série.
                .filter { appareil ->
                    appareil.uuids?.any { it.uuid == SPP } == true
                }
                // On écarte l'audio (casques, enceintes) dont la classe est connue.
                .filterNot { appareil ->
                    appareil.bluetoothClass?.majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO
                }
                .map { ImprimanteConnue(nom = it.name ?: it.address, adresse = it.address) }
        }.getOrElse { emptyList() }
    }

    /**
     * Pousse [octets] vers l'imprimante [adresse]. Ouvre un canal série, y écrit
     * par tranches, puis ferme toujours la connexion. Renvoie null si l'envoi a
     * abouti, sinon un [RefusImpression].
     */
    override fun envoyer(adresse: String, octets: ByteArray): RefusImpression? {
        if (!permissionAccordee()) return RefusImpression.PERMISSION_REFUSEE
        val ad = adaptateur ?: return RefusImpression.BLUETOOTH_ETEINT
        if (!ad.isEnabled) return RefusImpression.BLUETOOTH_ETEINT

        // Only a paired device can be reached. When the address is missing, the filtered list
        // tells apart "nothing paired" from "this printer is gone".
        val appareil = runCatching { ad.bondedDevices.orEmpty() }.getOrElse { emptySet() }
            .firstOrNull { it.address == adresse }
            ?: return if (appairees().isEmpty()) RefusImpression.AUCUNE_APPAIREE
            else RefusImpression.INTROUVABLE

        // Avant Android 12 (31), on arrête la découverte avant de se connecter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            runCatching { ad.cancelDiscovery() }
        }

        // The socket is declared outside the try so that finally can close it even when connect()
        // throws.
        var socket: BluetoothSocket? = null
        return try {
            socket = appareil.createRfcommSocketToServiceRecord(SPP)
            socket.connect()
            val sortie = socket.outputStream
            var envoye = 0
            while (envoye < octets.size) {
                // Example: 600 bytes are sent as 256, 256 and 88, with a 40 ms pause after each of
                // the first two slices.
                val taille = minOf(TRANCHE, octets.size - envoye)
                sortie.write(octets, envoye, taille)
                sortie.flush()
                envoye += taille
                // There is no pause after the last slice.
                if (envoye < octets.size) Thread.sleep(PAUSE_MS)
            }
            sortie.flush()
            // Courte attente avant de couper la liaison.
            Thread.sleep(200)
            // A null result means the whole ticket was written.
            null
        } catch (_: IOException) {
            // A failure in connect() and a failure in a write both end up as CONNEXION_IMPOSSIBLE.
            RefusImpression.CONNEXION_IMPOSSIBLE
        } catch (_: InterruptedException) {
            RefusImpression.ENVOI_INTERROMPU
        } catch (_: SecurityException) {
            RefusImpression.PERMISSION_REFUSEE
        } finally {
            // Errors on close are swallowed so they cannot replace the result the try or catch has
            // already chosen.
            runCatching { socket?.close() }
        }
    }

    /**
     * This is the standard Serial Port Profile UUID. The same value filters devices in appairees()
     * and opens the socket in envoyer().
     */
    companion object {
        /** UUID du profil port série (SPP). */
        val SPP: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

        /** Taille d'une tranche d'écriture, en octets. */
        private const val TRANCHE = 256

        /** Pause entre tranches, en ms. */
        private const val PAUSE_MS = 40L
    }
}

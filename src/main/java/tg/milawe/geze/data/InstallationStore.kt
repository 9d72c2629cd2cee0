package tg.milawe.geze.data

import android.content.Context
import java.security.SecureRandom
import tg.milawe.geze.domain.Installations

/**
 * Le ticket anonyme de l'installation : tiré au hasard à la première
 * utilisation et gardé dans les préférences privées.
 */
class InstallationStore(context: Context) {

    private val prefs =
        context.applicationContext.getSharedPreferences("installation", Context.MODE_PRIVATE)

    /** Le ticket. On le crée au premier appel (ou s'il n'est plus valide) et
     *  on le garde ; les suivants rendent le même. */
    @Synchronized
    fun ticket(): String {
        val deja = prefs.getString(CLE, null)
        // A stored ticket that is no longer valid is replaced rather than returned.
        if (deja != null && Installations.ticketValide(deja)) return deja

        // The ticket is drawn from 16 random bytes, that is 128 bits.
        val octets = ByteArray(16)
        SecureRandom().nextBytes(octets)
        val neuf = Installations.ticketDe(octets)
        // commit(), pas apply() : écriture synchrone.
        prefs.edit().putString(CLE, neuf).commit()
        // @Synchronized together with commit() means that callers on this instance all get the
        // same ticket, already written to disk.
        return neuf
    }

    /** Le corps des nouveautés : le ticket, la version et le canal. */
    fun corpsDesNouveautes(): String =
        Installations.corpsDesNouveautes(
            ticket = ticket(),
            versionName = "1.2.268 \u00b7 09/11/26",
            plateforme = "android",
        )

    private companion object {
        const val CLE = "ticket"
    }
}

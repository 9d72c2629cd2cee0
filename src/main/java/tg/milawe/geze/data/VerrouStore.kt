/*
 * Keeps the lock settings as two booleans in the private `verrou` shared preferences, both off
 * until set, and reports whether the phone itself offers a lock.
 */
package tg.milawe.geze.data

import android.app.KeyguardManager
import android.content.Context
import androidx.biometric.BiometricManager
import tg.milawe.geze.depots.VerrouDepot

/** Préférences du verrou, stockées hors Room dans les préférences locales. */
class VerrouStore(context: Context) : VerrouDepot {
    private val app = context.applicationContext
    /**
     * Fetched again on each access; writes use apply(), so they are saved in the background.
     */
    private val prefs get() = app.getSharedPreferences("verrou", Context.MODE_PRIVATE)

    override fun actif(): Boolean = prefs.getBoolean("actif", false)
    override fun definirActif(actif: Boolean) { prefs.edit().putBoolean("actif", actif).apply() }
    override fun verrouMontants(): Boolean = prefs.getBoolean("montants", false)
    override fun definirVerrouMontants(actif: Boolean) { prefs.edit().putBoolean("montants", actif).apply() }

    /**
     * True if weak biometrics are usable or a screen lock is set; an exception while asking the
     * keyguard counts as false.
     */
    override fun verrouTelephoneDisponible(): Boolean {
        val biometrie = BiometricManager.from(app)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
        val code = runCatching {
            app.getSystemService(KeyguardManager::class.java)?.isDeviceSecure == true
        }.getOrDefault(false)
        return biometrie || code
    }
}

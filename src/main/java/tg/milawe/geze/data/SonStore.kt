package tg.milawe.geze.data

import android.content.Context
import android.content.SharedPreferences
import tg.milawe.geze.depots.SonDepot

/** Le signal de vente : le son et la vibration, chacun dans les préférences, actifs par défaut. */
class SonStore(private val context: Context) : SonDepot {

    private val prefs: SharedPreferences
        get() = context.getSharedPreferences("signal_vente", Context.MODE_PRIVATE)

    override fun lireSon(): Boolean = prefs.getBoolean(SON, true)
    override fun lireVibration(): Boolean = prefs.getBoolean(VIBRATION, true)
    override fun ecrireSon(actif: Boolean) { prefs.edit().putBoolean(SON, actif).apply() }
    override fun ecrireVibration(actif: Boolean) { prefs.edit().putBoolean(VIBRATION, actif).apply() }

    private companion object {
        const val SON = "son"
        const val VIBRATION = "vibration"
    }
}

/*
 * Records in a private preferences file whether the swipe hint has been shown. The flag reads
 * false until marquerSwipeMontre sets it, and nothing in this class resets it.
 */
package tg.milawe.geze.data

import android.content.Context
import android.content.SharedPreferences
import tg.milawe.geze.depots.PedagogieDepot

/**
 * Suivi de ce qui a déjà été montré à l'utilisateur.
 */
class PedagogieStore(private val context: Context) : PedagogieDepot {

    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(FICHIER, Context.MODE_PRIVATE)

    override fun lireSwipeMontre(): Boolean = prefs.getBoolean(CLE_SWIPE, false)

    override fun marquerSwipeMontre() {
        // apply saves the flag asynchronously.
        prefs.edit().putBoolean(CLE_SWIPE, true).apply()
    }

    private companion object {
        const val FICHIER = "pedagogie"
        const val CLE_SWIPE = "swipe_montre"
    }
}

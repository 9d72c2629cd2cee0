/*
 * Keeps the identifiers of alerts already seen as a string set under one key in the private
 * SharedPreferences file "alertes_vues". Reading returns an empty set when nothing was stored.
 */
package tg.milawe.geze.data

import android.content.Context
import android.content.SharedPreferences
import tg.milawe.geze.depots.AlertesVuesDepot

/**
 * Ensemble des alertes déjà lues, persistées dans les SharedPreferences.
 */
class AlertesVuesStore(private val context: Context) : AlertesVuesDepot {

    private val prefs: SharedPreferences get() = context.getSharedPreferences("alertes_vues", Context.MODE_PRIVATE)

    override fun lire(): Set<String> =
        (prefs.getStringSet(CLE, emptySet()) ?: emptySet()).toSet()

    override fun ecrire(vues: Set<String>) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a lire right after sees the new set.
        prefs.edit().putStringSet(CLE, vues.toSet()).apply()
    }

    private companion object {
        const val CLE = "vues"
    }
}

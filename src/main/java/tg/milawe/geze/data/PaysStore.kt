/*
 * Keeps the active Pays in a private preferences file under a single key, stored by its name. The
 * stored value is read back through Pays.depuis, which receives null before anything has been
 * written.
 */
package tg.milawe.geze.data

import android.content.Context
import android.content.SharedPreferences
import tg.milawe.geze.depots.PaysDepot
import tg.milawe.geze.domain.Pays

/**
 * Centralise le pays actif, persisté dans SharedPreferences.
 */
class PaysStore(private val context: Context) : PaysDepot {

    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(FICHIER, Context.MODE_PRIVATE)

    override fun lire(): Pays =
        Pays.depuis(prefs.getString(CLE, null))

    override fun ecrire(pays: Pays) {
        // apply saves the change asynchronously, so lire returns the new value in this process
        // right away.
        prefs.edit().putString(CLE, pays.name).apply()
    }

    private companion object {
        const val FICHIER = "pays"
        const val CLE = "courant"
    }
}

/*
 * Keeps the automatic-backup settings in a private SharedPreferences file: the rhythm, the folder
 * URI, the time of the last success and the reason for the last failure. Getters read the file
 * each time and fall back to a default or null when a key is missing. Setters write through
 * apply(), which updates memory at once and writes to disk in the background.
 */
package tg.milawe.geze.data

import android.content.Context
import android.content.SharedPreferences
import tg.milawe.geze.depots.SauvegardeAutoDepot
import tg.milawe.geze.domain.RythmeSauvegarde

/**
 * Préférences de la sauvegarde automatique (rythme, dossier, dernier état).
 *
 * On conserve uniquement :
 *  - l'URI du dossier ;
 *  - le rythme ;
 *  - l'horodatage de la dernière sauvegarde réussie, et le motif du dernier échec.
 */
class SauvegardeAutoStore(context: Context) : SauvegardeAutoDepot {

    private val app = context.applicationContext
    /**
     * This is a getter, not a stored field, so the preferences are looked up again on every
     * access.
     */
    private val prefs: SharedPreferences get() = app.getSharedPreferences(FICHIER, Context.MODE_PRIVATE)

    override fun rythme(): RythmeSauvegarde {
        val nom = prefs.getString(CLE_RYTHME, null)
            ?: return RythmeSauvegarde.DEFAUT
        // A stored name that matches no entry also yields DEFAUT, so a bad value never throws.
        return RythmeSauvegarde.entries.firstOrNull { it.name == nom }
            ?: RythmeSauvegarde.DEFAUT
    }

    override fun definirRythme(r: RythmeSauvegarde) {
        prefs.edit().putString(CLE_RYTHME, r.name).apply()
    }

    override fun dossier(): String? = prefs.getString(CLE_DOSSIER, null)

    override fun definirDossier(uri: String?) {
        // Passing null removes the key, so dossier() returns null again afterwards.
        prefs.edit().apply {
            if (uri == null) remove(CLE_DOSSIER) else putString(CLE_DOSSIER, uri)
        }.apply()
    }

    override fun derniereReussie(): Long? {
        // A value of 0 means no success has been stored; any stored value of 0 or below also reads
        // back as null.
        val v = prefs.getLong(CLE_DERNIERE, 0L)
        return if (v > 0) v else null
    }

    // Une réussite efface le motif du dernier échec.
    override fun noterReussite(quand: Long) {
        prefs.edit().putLong(CLE_DERNIERE, quand).remove(CLE_ECHEC).apply()
    }

    override fun dernierEchec(): String? = prefs.getString(CLE_ECHEC, null)

    /**
     * The last success time is left untouched, so derniereReussie() still returns the earlier
     * time.
     */
    override fun noterEchec(motif: String) {
        prefs.edit().putString(CLE_ECHEC, motif).apply()
    }

    private companion object {
        const val FICHIER = "sauvegarde_auto"
        const val CLE_RYTHME = "rythme"
        const val CLE_DOSSIER = "dossier"
        const val CLE_DERNIERE = "derniere_reussie"
        const val CLE_ECHEC = "dernier_echec"
    }
}
